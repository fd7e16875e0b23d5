/*
 * Covers keyed local bases. It opens a file with a key and runs statements through query in
 * raw-string and typed forms, then closes, rekeys and reopens. It also covers SQL errors,
 * LocalTableResourceHelper and FMPDatabase. After closing, a base opened with a key other than the
 * one it was created or rekeyed with is refused.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.api.helper.LocalTableResourceHelper;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.contract.FMPDatabase;
import com.syrovia.plugin.models.BaseStatus;
import com.syrovia.plugin.models.StatusSelectTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static class Item {
        public long id;
        public String name;
    }

    /**
     * Binds the row type, so records come back as Item objects.
     */
    public static class ItemStatus extends StatusSelectTable<Item> {
    }

    @Test
    public void aBaseOpenedWithAKeyTakesRowsAndRefusesAnotherKey() throws Exception {
        HyperHive hive = TestHive.build();
        String path = new File(folder.getRoot(), "shop.sqlite").getPath();
        assertTrue(hive.databaseAPI.openBase(path, "key one"));
        // query takes the base path first; the BaseStatus form answers a typed status, the plain
        // form its raw JSON.
        assertTrue(hive.databaseAPI.query(path, "CREATE TABLE item (id INTEGER, name TEXT)", BaseStatus.class).execute().isOk());
        assertTrue(hive.databaseAPI.query(path, "INSERT INTO item VALUES (1, 'tea'), (2, 'milk')").execute().contains("\"OK\""));

        // ORDER BY id fixes the row order, so index 1 holds milk.
        ItemStatus items = hive.databaseAPI.query(path, "SELECT * FROM item ORDER BY id", ItemStatus.class).execute();
        assertEquals(2, items.result.database.records.size());
        assertEquals("milk", items.result.database.records.get(1).name);

        assertTrue(hive.databaseAPI.closeBase(path));
        // Once closed, the base answers not OK to queries, and it cannot be reopened with a
        // different key.
        assertFalse(hive.databaseAPI.query(path, "SELECT * FROM item", BaseStatus.class).execute().isOk());
        assertFalse(hive.databaseAPI.openBase(path, "key two"));
        assertTrue(hive.databaseAPI.openBase(path, "key one"));

        // reKeyBase on an open base replaces its key: after closing, the old key fails and the new
        // one opens it.
        assertTrue(hive.databaseAPI.reKeyBase(path, "key two"));
        hive.databaseAPI.closeBase(path);
        assertFalse(hive.databaseAPI.openBase(path, "key one"));
        assertTrue(hive.databaseAPI.openBase(path, "key two"));
        hive.databaseAPI.closeBase(path);
    }

    @Test
    public void aSqlErrorAnswersErrorWithItsMessage() {
        HyperHive hive = TestHive.build();
        assertTrue(hive.databaseAPI.openDefaultBase("k"));
        BaseStatus status = hive.databaseAPI.query("SELECT * FROM missing_table", BaseStatus.class).execute();
        assertFalse(status.isOk());
        // The database's message, here no such table, is carried in the first error's description.
        assertTrue(status.errors.get(0).description.contains("no such table"));
        assertTrue(hive.databaseAPI.closeDefaultBase());
    }

    @Test
    public void localTableHelperReadsAllOrSomeRows() {
        HyperHive hive = TestHive.build();
        hive.databaseAPI.openDefaultBase("k");
        hive.databaseAPI.query("CREATE TABLE shop_items (id INTEGER, name TEXT)").execute();
        hive.databaseAPI.query("INSERT INTO shop_items VALUES (1, 'tea'), (2, 'milk'), (3, 'salt')").execute();

        // The helper joins resource and table name with an underscore, shop and items giving
        // shop_items, and reads rows from that table in the default base.
        LocalTableResourceHelper<Item, ItemStatus> helper = new LocalTableResourceHelper<>("shop", "items", hive, ItemStatus.class);
        assertEquals("shop_items", helper.getNameTable());
        assertEquals(3, helper.getAll().size());
        // getWhere takes a bare condition: ids 2 and 3 pass the first test, salt is excluded,
        // which leaves only milk.
        List<Item> some = helper.getWhere("id >= 2 AND name <> 'salt'");
        assertEquals(1, some.size());
        assertEquals("milk", some.get(0).name);
        hive.databaseAPI.query("DELETE FROM shop_items").execute();
        // getAll on an emptied table gives an empty list.
        assertTrue(helper.getAll().isEmpty());
        hive.databaseAPI.closeDefaultBase();
    }

    @Test
    public void fmpDatabaseOpensQueriesRekeysAndDrops() {
        FMPFactory fmp = new FMPFactory(TestHive.build());
        String path = new File(folder.getRoot(), "fmp.sqlite").getPath();
        FMPDatabase database = fmp.getDatabase().path(path).key("first").build();
        assertTrue(database.open().getResult());
        assertTrue(database.query("CREATE TABLE t (a TEXT)").getSuccess());
        assertTrue(database.query("INSERT INTO t VALUES ('x')").getSuccess());
        assertTrue(database.query("SELECT a FROM t").getResult().contains("\"a\":\"x\""));
        // An unknown column makes the query fail.
        assertFalse(database.query("SELECT nothing FROM t").getSuccess());

        // rekey also updates the key the FMPDatabase holds, so copy builds a database that opens
        // with the new key.
        assertTrue(database.rekey("second").getResult());
        assertEquals("second", database.getKey());
        assertTrue(database.close().getResult());
        assertFalse(fmp.getDatabase().path(path).key("first").build().open().getResult());
        FMPDatabase again = database.copy().build();
        assertTrue(again.open().getResult());
        again.close();

        // drop deletes the base file; a second drop is not a success.
        assertTrue(again.drop().getResult());
        assertFalse(new File(path).exists());
        assertFalse(again.drop().getSuccess());
    }
}
