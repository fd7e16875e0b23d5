/*
 * Tests requestAPI's request, web, table, retryRequest and tableStream calls against the test
 * core. Most calls come in a raw-string form and a form that parses into a given status class. The
 * last test covers the listener that is told about each failed request.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.api.HyperHiveState;
import com.syrovia.plugin.api.callparams.RequestCallParams;
import com.syrovia.plugin.api.callparams.TableCallParams;
import com.syrovia.plugin.api.callparams.WebCallParams;
import com.syrovia.plugin.models.BaseStatus;
import com.syrovia.plugin.models.StatusRawDataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Parses result.raw as a map from output name to a list of row maps: "items" for orders and
     * "list" for clients.
     */
    public static class Rows extends StatusRawDataMap<List<Map<String, Object>>> {
    }

    @Test
    public void requestsAnswerTheRowsThatMatchTheirInput() {
        // The state is kept so RequestCallParams can be built from it. The hive signs in directly
        // instead of using TestHive.signedIn().
        HyperHiveState state = TestHive.state();
        HyperHive hive = state.buildHyperHive();
        hive.authAPI.auth(TestHive.USER, TestHive.PASSWORD, false).execute();

        // The data JSON is the request input. City Oslo matches Tea and Milk but not Coffee, while
        // null params give all three rows.
        String oslo = hive.requestAPI.request("orders", new RequestCallParams(state).setData("{\"city\":\"Oslo\"}")).execute();
        assertTrue(oslo.contains("Tea") && oslo.contains("Milk") && !oslo.contains("Coffee"));
        Rows all = hive.requestAPI.request("orders", null, Rows.class).execute();
        assertEquals(3, all.result.raw.get("items").size());

        assertTrue(hive.requestAPI.web("orders").execute().contains("Coffee"));
        assertFalse(hive.requestAPI.web("orders", new WebCallParams().setData("{\"city\":\"Bergen\"}")).execute().contains("Tea"));
        assertEquals(1, hive.requestAPI.web("clients", new WebCallParams().setData("{\"name\":\"Anna\"}"), Rows.class)
                .execute().result.raw.get("list").size());

        // Table args map "col_"-prefixed column names to SQL literals, quotes included, so
        // 'Bergen' selects only Coffee.
        TableCallParams bergen = new TableCallParams().setArgs(Collections.singletonMap("col_city", "'Bergen'"));
        String table = hive.requestAPI.table("orders", bergen).execute();
        assertTrue(table.contains("Coffee") && !table.contains("Tea"));
        assertEquals(3, hive.requestAPI.table("orders", null, Rows.class).execute().result.raw.get("items").size());
        assertTrue(hive.requestAPI.table("orders").execute().contains("Milk"));
    }

    @Test
    public void retryRequestRunsARecordedTransactionAgain() {
        HyperHiveState state = TestHive.state();
        HyperHive hive = state.buildHyperHive();
        hive.authAPI.auth(TestHive.USER, TestHive.PASSWORD, false).execute();
        RequestCallParams params = new RequestCallParams(state).setData("{\"city\":\"Bergen\"}").setTransactionID("tx-retry");
        // This request records transaction tx-retry along with its Bergen input.
        String first = hive.requestAPI.request("orders", params).execute();

        // Retrying by transaction id alone returns the same raw answer as the first run, without
        // resending the data.
        assertEquals(first, hive.requestAPI.retryRequest("orders", new RequestCallParams().setTransactionID("tx-retry")).execute());
        assertTrue(hive.requestAPI.retryRequest("orders", params, BaseStatus.class).execute().isOk());
        // An unknown transaction id fails, and null params do not produce an OK answer.
        assertFalse(hive.requestAPI.retryRequest("orders", new RequestCallParams().setTransactionID("tx-none"), BaseStatus.class)
                .execute().isOk());
        assertFalse(hive.requestAPI.retryRequest("orders", null).execute().contains("\"OK\""));
    }

    @Test
    public void theErrorListenerHearsEachFailedRequestOnce() {
        HyperHive hive = TestHive.signedIn();
        final List<BaseStatus> heard = new ArrayList<>();
        // The listener gets each failed call's result and its parsed status.
        hive.requestAPI.setRequestErrorListener((result, status) -> heard.add(status));

        assertTrue(hive.requestAPI.request("orders", null, BaseStatus.class).execute().isOk());
        assertTrue(heard.isEmpty());
        // An unknown request name fails with error code 404. A successful call leaves the listener
        // silent.
        assertFalse(hive.requestAPI.request("unknown", null, BaseStatus.class).execute().isOk());
        assertEquals(1, heard.size());
        assertEquals(Integer.valueOf(404), heard.get(0).errors.get(0).code);
        // Failed tableStream and retryRequest calls are also reported, one entry each.
        hive.requestAPI.tableStream("unknown", false, null, BaseStatus.class).execute();
        assertEquals(2, heard.size());
        hive.requestAPI.retryRequest("orders", new RequestCallParams().setTransactionID("tx-none"), BaseStatus.class).execute();
        assertEquals(3, heard.size());

        // Clearing the listener stops reports, so a later failure leaves the count at three.
        hive.requestAPI.setRequestErrorListener(null);
        hive.requestAPI.request("unknown", null).execute();
        assertEquals(3, heard.size());
    }
}
