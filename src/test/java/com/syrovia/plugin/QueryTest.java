/*
 * Drives FMPQuery against a local database opened with a key at TestHive.defaultPath(). The
 * builder assembles SQL from select, from, where, join, group, order and limit parts. download
 * fetches a table's rows from the server into the database, and get runs the SQL locally and
 * returns rows as maps from column name to string. The local table name is the resource name, an
 * underscore, then the table name. Locally cached resources whose rows were downloaded get a name
 * with an extra eight-character part.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.FMPResult;
import com.syrovia.plugin.model.contract.FMPDatabase;
import com.syrovia.plugin.model.contract.FMPQuery;
import com.syrovia.plugin.model.contract.FMPResource;
import com.syrovia.plugin.model.contract.FMPTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    @Test
    public void fmpQueryBuildsSqlAndReadsTheRows() {
        HyperHive hive = TestHive.signedIn();
        FMPFactory fmp = new FMPFactory(hive);
        FMPDatabase database = fmp.getDatabase().path(TestHive.defaultPath()).key("k").build();
        // The database is opened before any download or get, and closed at the end of each test.
        database.open();
        FMPTable items = fmp.getTable().name("items").resource(fmp.getResource().name("orders").build()).build();
        FMPTable clients = fmp.getTable().name("list").resource(fmp.getResource().name("clients").isDelta(true).build()).build();
        // The table prints as its SQL name, resource then table joined by "_".
        assertEquals("orders_items", items.toString());

        // A LinkedHashMap keeps insertion order, so ORDER BY lists city before price.
        Map<String, FMPQuery.Sort> order = new LinkedHashMap<>();
        order.put("city", FMPQuery.Sort.ASC);
        order.put("price", FMPQuery.Sort.DESC);
        FMPQuery query = fmp.getQuery().database(database).select("id", "title").from(items).where("price > 1")
                .order(order).limit(2, 1).build();
        assertEquals("SELECT id, title FROM orders_items WHERE price > 1 ORDER BY city ASC, price DESC LIMIT 2 OFFSET 1",
                query.getQuery());
        // Here download gets an explicit transaction with an empty id for the items resource. The
        // join below calls download with no argument.
        assertTrue(query.download(fmp.getTransaction().id("").resource(items.getResource()).build()).getResult());
        List<Map<String, String>> rows = query.get().getResult();
        // LIMIT 2 gives two rows. Values come back as strings, so the id is "3" rather than 3.
        assertEquals(2, rows.size());
        assertEquals("Tea", rows.get(0).get("title"));
        assertEquals("3", rows.get(1).get("id"));

        // join with on emits "LEFT JOIN … ON …" after the FROM table. Columns are qualified with
        // the generated table names.
        FMPQuery join = fmp.getQuery().database(database).select("orders_items.title", "clients_list.name").from(items)
                .join(clients, FMPQuery.Join.LEFT).on("orders_items.city = clients_list.city").order(Collections.singletonMap("orders_items.id", FMPQuery.Sort.ASC)).build();
        assertTrue(join.getQuery().contains(" FROM orders_items LEFT JOIN clients_list ON orders_items.city = clients_list.city"));
        assertTrue(join.download().getResult());
        assertEquals("Boris", join.get().getResult().get(1).get("name"));

        // using("city") emits USING(city), and group emits GROUP BY after the join.
        FMPQuery grouped = fmp.getQuery().database(database).select("city", "COUNT(*) AS n").from(items).join(clients, FMPQuery.Join.INNER).using("city")
                .group("city").build();
        assertTrue(grouped.getQuery().endsWith("INNER JOIN clients_list USING(city) GROUP BY city"));
        assertEquals(2, grouped.get().getResult().size());

        // An unknown column, or a query with no database, makes get report failure instead of
        // throwing.
        FMPResult<List<Map<String, String>>> broken = fmp.getQuery().database(database).select("nothing").from(items).build().get();
        assertFalse(broken.getSuccess());
        assertFalse(fmp.getQuery().select("*").from(items).build().get().getSuccess());
        database.close();
    }

    @Test
    public void aFilteredResourceSendsItsWhereAsArgsAndACachedOneReadsItsOwnTable() {
        HyperHive hive = TestHive.signedIn();
        FMPFactory fmp = new FMPFactory(hive);
        FMPDatabase database = fmp.getDatabase().path(TestHive.defaultPath()).key("k").build();
        database.open();
        // For a filtered resource, download sends the where clause to the server, so only matching
        // rows arrive: one row for Bergen or price below 2.
        FMPResource filtered = fmp.getResource().name("orders").isFiltered(true).build();
        FMPTable items = fmp.getTable().name("items").resource(filtered).build();
        FMPQuery query = fmp.getQuery().database(database).select("title").from(items).where("city = 'Bergen' OR price < 2").build();
        assertTrue(query.download().getResult());
        assertEquals(1, query.get().getResult().size());
        // Downloading again through a copy still leaves one row, so a repeat download does not
        // duplicate rows.
        assertTrue(query.copy().build().download().getResult());
        assertEquals(1, query.get().getResult().size());
        // This query has no where clause, so it shows everything stored. After each filtered
        // download below it sees only that download's rows: Milk, then Coffee.
        FMPQuery all = fmp.getQuery().database(database).select("title").from(items).build();
        // The sent clause may combine conditions with AND and use table-qualified column names.
        assertTrue(fmp.getQuery().database(database).select("title").from(items)
                .where("store = 'South' AND orders_items.city = 'Oslo'").build().download().getResult());
        assertEquals(Collections.singletonList(Collections.singletonMap("title", "Milk")), all.get().getResult());
        assertTrue(fmp.getQuery().database(database).select("title").from(items).where("price = 4.0").build().download().getResult());
        assertEquals(Collections.singletonList(Collections.singletonMap("title", "Coffee")), all.get().getResult());

        // A cached resource whose rows were never downloaded still builds SQL against the plain
        // orders_items name.
        FMPTable unloaded = fmp.getTable().name("items").resource(fmp.getResource().name("orders").params("{\"city\":\"Tromso\"}")
                .isLocalCached(true).build()).build();
        assertEquals("SELECT title FROM orders_items", fmp.getQuery().database(database).select("title").from(unloaded).build().getQuery());
        FMPResource cached = fmp.getResource().name("orders").params("{\"city\":\"Oslo\"}").isLocalCached(true).build();
        FMPTable cachedItems = fmp.getTable().name("items").resource(cached).build();
        assertTrue(fmp.getQuery().database(database).select("*").from(cachedItems).build().download().getResult());
        FMPQuery read = fmp.getQuery().database(database).select("title").from(cachedItems).build();
        // After the download, the cached resource reads its own table, named with an
        // eight-word-character part between "orders_" and the table name.
        assertTrue(read.getQuery(), read.getQuery().matches("SELECT title FROM orders_\\w{8}_orders_items"));
        // Only the two Oslo rows sit in the cached table.
        assertEquals(2, read.get().getResult().size());
        database.close();

        // A second database file shows the same cached-table naming there, holding only the Bergen
        // row.
        FMPDatabase other = fmp.getDatabase().path(TestHive.defaultPath() + ".other").key("k").build();
        other.open();
        FMPTable bergen = fmp.getTable().name("items").resource(fmp.getResource().name("orders").params("{\"city\":\"Bergen\"}")
                .isLocalCached(true).build()).build();
        assertTrue(fmp.getQuery().database(other).select("*").from(bergen).build().download().getResult());
        FMPQuery readOther = fmp.getQuery().database(other).select("title").from(bergen).build();
        assertTrue(readOther.getQuery(), readOther.getQuery().matches("SELECT title FROM orders_\\w{8}_orders_items"));
        assertEquals("Coffee", readOther.get().getResult().get(0).get("title"));
        other.close();
    }
}
