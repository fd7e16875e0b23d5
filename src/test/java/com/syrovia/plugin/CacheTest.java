/*
 * Checks the local cache that a table stream leaves behind: the tables it writes, how they are
 * listed by resource and parameters, and dropCache. The first test uses databaseAPI directly, the
 * second goes through FMPDatabase. Both open a base before streaming and close it at the end.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.api.callparams.TableStreamCallParams;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.contract.FMPDatabase;
import com.syrovia.plugin.model.contract.FMPResource;
import com.syrovia.plugin.model.contract.FMPTable;
import com.syrovia.plugin.models.BaseStatus;
import com.syrovia.plugin.models.StatusSelectTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * Streaming, listing and dropping all get the same JSON parameters, since listing and dropping
     * look tables up by resource and these parameters.
     */
    private static final String PARAMS = "{\"city\":\"Oslo\"}";

    public static class Table {
        public int id;
        public String name;
    }

    /**
     * Binds T to Table so Gson knows the row type of records.
     */
    public static class Tables extends StatusSelectTable<Table> {
    }

    @Test
    public void listsAndDropsTheCachedTablesOfAResource() {
        HyperHive hive = TestHive.signedIn();
        hive.databaseAPI.openDefaultBase("k");
        TableStreamCallParams params = new TableStreamCallParams();
        params.setData(PARAMS);
        // Cached stream with parameters; the second call uses the short overload and is checked on
        // its raw string.
        assertTrue(hive.requestAPI.tableStream("orders", true, params, BaseStatus.class).execute().isOk());
        assertTrue(hive.requestAPI.tableStream("orders").execute().contains("\"OK\""));

        // Two tables come back: the plain orders_items and a cached copy named orders_, eight word
        // characters, then _orders_items, for example orders_ab12cd34_orders_items.
        Tables tables = hive.databaseAPI.getTablesName("orders", PARAMS, Tables.class).execute();
        assertEquals(2, tables.result.database.records.size());
        assertEquals("orders_items", tables.result.database.records.get(0).name);
        String cached = tables.result.database.records.get(1).name;
        assertTrue(cached.matches("orders_\\w{8}_orders_items"));
        assertTrue(hive.databaseAPI.query("SELECT * FROM " + cached).execute().contains("Milk"));
        assertTrue(hive.databaseAPI.getTablesName("orders", PARAMS).execute().contains(cached));

        // Dropping removes only the cached copy: orders_items is still listed, and dropping an
        // unknown resource answers not OK.
        assertTrue(hive.databaseAPI.dropCache("orders", PARAMS, BaseStatus.class).execute().isOk());
        // The overload with an explicit path, here the default one, must agree with the pathless
        // listing.
        assertFalse(hive.databaseAPI.getTablesName(TestHive.defaultPath(), "orders", PARAMS).execute().contains(cached));
        assertTrue(hive.databaseAPI.getTablesName("orders", PARAMS).execute().contains("orders_items"));
        assertFalse(hive.databaseAPI.dropCache("unknown", PARAMS, BaseStatus.class).execute().isOk());
        hive.databaseAPI.closeDefaultBase();
    }

    @Test
    public void fmpDatabaseFindsAndDropsTheTablesOfAResource() {
        HyperHive hive = TestHive.signedIn();
        FMPFactory fmp = new FMPFactory(hive);
        FMPDatabase database = fmp.getDatabase().path(TestHive.defaultPath()).key("k").build();
        database.open();
        FMPResource resource = fmp.getResource().name("orders").params(PARAMS).isLocalCached(true).build();
        FMPTable items = fmp.getTable().name("items").resource(resource).build();
        // The download fills the local table that getTableName resolves next.
        assertTrue(fmp.getQuery().database(database).select("*").from(items).build().download().getSuccess());

        String name = database.getTableName(items).getResult();
        assertTrue(name.startsWith("orders_") && name.endsWith("_orders_items"));
        // A table the resource never streamed has no name, so the result is not a success.
        assertFalse(database.getTableName(fmp.getTable().name("nothing").resource(resource).build()).getSuccess());
        // After dropCache the items table no longer resolves.
        assertTrue(database.dropCache(resource).getResult());
        assertFalse(database.getTableName(items).getSuccess());
        database.close();
    }
}
