/*
 * Checks transactions per resource: requests made with a transaction id are listed under their
 * resource only, can be deleted once, and can also be deleted through the FMP wrapper, which needs
 * a resource set. Listing needs a signed-in user.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.api.HyperHiveState;
import com.syrovia.plugin.api.callparams.RequestCallParams;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.FMPResult;
import com.syrovia.plugin.models.BaseStatus;
import com.syrovia.plugin.models.StatusRawDataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

    /**
     * A status whose result.raw is a list of string maps, matching a listing of transaction
     * entries.
     */
    public static class Transactions extends BaseStatus {
        public Result result;

        public static class Result {
            public java.util.List<java.util.Map<String, String>> raw;
        }
    }

    @Test
    public void listsAndDeletesTheTransactionsOfAResource() {
        // The state is kept because each RequestCallParams is built from it.
        HyperHiveState state = TestHive.state();
        HyperHive hive = state.buildHyperHive();
        hive.authAPI.auth(TestHive.USER, TestHive.PASSWORD, false).execute();
        hive.requestAPI.request("orders", new RequestCallParams(state).setTransactionID("tx-list-1")).execute();
        hive.requestAPI.request("orders", new RequestCallParams(state).setTransactionID("tx-list-2")).execute();
        // A clients transaction is made so the orders listing can be shown to leave it out.
        hive.requestAPI.request("clients", new RequestCallParams(state).setTransactionID("tx-list-3")).execute();

        Transactions listed = hive.idTransactionApi.getAllTransaction("orders", Transactions.class).execute();
        String ids = listed.result.raw.toString();
        assertTrue(ids.contains("tx-list-1") && ids.contains("tx-list-2") && !ids.contains("tx-list-3"));

        assertTrue(hive.idTransactionApi.deleteTransaction("orders", "tx-list-1").execute().isOk());
        // A second delete of the same id fails, since the first removed it.
        assertFalse(hive.idTransactionApi.deleteTransaction("orders", "tx-list-1").execute().isOk());
        // tx-list-3 belongs to clients, so deleting it under orders fails.
        assertFalse(hive.idTransactionApi.deleteTransaction("orders", "tx-list-3").execute().isOk());
        assertFalse(hive.idTransactionApi.getAllTransaction("orders").execute().raw.contains("tx-list-1"));

        FMPFactory fmp = new FMPFactory(hive);
        // Through FMP, the same id is deleted once the resource is set to clients.
        FMPResult<Boolean> deleted = fmp.getTransaction().id("tx-list-3").resource(fmp.getResource().name("clients").build()).build().delete();
        assertTrue(deleted.getResult());
        // Without a resource the delete fails, with a null result rather than false.
        FMPResult<Boolean> noResource = fmp.getTransaction().id("tx-list-2").build().delete();
        assertFalse(noResource.getSuccess());
        assertEquals(null, noResource.getResult());

        hive.authAPI.unAuth().execute();
        assertFalse(hive.idTransactionApi.getAllTransaction("orders").execute().isOk());
    }
}
