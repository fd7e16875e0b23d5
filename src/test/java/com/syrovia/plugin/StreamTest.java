/*
 * Tests streaming server resources into the local base and building request bodies. A table stream
 * replaces a resource's tables, a delta stream adds or updates rows by key, and a retry re-runs a
 * stream recorded under a transaction id. RequestBuilder writes rows and scalars as JSON or starts
 * those streams itself, and FMPQuery downloads joined resources. Each stream test signs in and
 * opens the default base with key "k" first, since streams write into an open base, and closes it
 * at the end. Results are read back with SQL through databaseAPI and matched as JSON text.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.api.callparams.DeltaStreamCallParams;
import com.syrovia.plugin.api.callparams.StreamCallParams;
import com.syrovia.plugin.api.callparams.TableStreamCallParams;
import com.syrovia.plugin.api.request_assistant.ConvertableToArray;
import com.syrovia.plugin.api.request_assistant.CustomParameter;
import com.syrovia.plugin.api.request_assistant.NumeratedFields;
import com.syrovia.plugin.api.request_assistant.RequestBuilder;
import com.syrovia.plugin.api.request_assistant.ScalarParameter;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.contract.FMPDatabase;
import com.syrovia.plugin.model.contract.FMPQuery;
import com.syrovia.plugin.model.contract.FMPResource;
import com.syrovia.plugin.models.BaseStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StreamTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Index annotations, not field order, give the column order: id is column 0 and name
     * column 1, so Line(1, "a") is written as [1,"a"] under the table named "lines".
     */
    static class Line implements CustomParameter {
        @NumeratedFields.Index(1) String name;
        @NumeratedFields.Index(0) int id;

        Line(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String getParameterName() {
            return "lines";
        }
    }

    /**
     * Sets indexes 0 and 2 with none at 1; the builder test below pins the row this gives,
     * [1,null].
     */
    static class Gap implements NumeratedFields {
        @NumeratedFields.Index(0) int first = 1;
        @NumeratedFields.Index(2) int third = 3;
    }

    /**
     * Supplies its row directly through toArray instead of annotated fields, so it is written as
     * ["a",2].
     */
    static class Pair implements CustomParameter, ConvertableToArray {
        @Override
        public String getParameterName() {
            return "pairs";
        }

        @Override
        public Object[] toArray() {
            return new Object[]{"a", 2};
        }
    }

    /**
     * A scalar input named city with the value Oslo; the builder stream test uses it to narrow the
     * rows of "orders".
     */
    static class City implements ScalarParameter {
        @Override
        public String getName() {
            return "city";
        }

        @Override
        public Object getValue() {
            return "Oslo";
        }
    }

    /**
     * Answers with JSON text such as records of {"n":2}, so callers match on "\"n\":<count>"; the
     * table name is joined into the SQL as it is.
     */
    private static String count(HyperHive hive, String table) {
        return hive.databaseAPI.query("SELECT COUNT(*) AS n FROM " + table).execute();
    }

    @Test
    public void aTableStreamWritesTheResourceIntoTheBase() {
        HyperHive hive = TestHive.signedIn();
        hive.databaseAPI.openDefaultBase("k");
        // The default table stream reports rows written per local table, named resource plus "_"
        // plus output name, so all three rows go into orders_items.
        assertTrue(hive.requestAPI.tableStream("orders").execute().contains("\"orders_items\":3"));
        assertTrue(hive.databaseAPI.query("SELECT title FROM orders_items ORDER BY id").execute()
                .contains("[{\"title\":\"Tea\"},{\"title\":\"Coffee\"},{\"title\":\"Milk\"}]"));

        TableStreamCallParams params = new TableStreamCallParams();
        // Data holds the scalar inputs as JSON; city Oslo keeps two of the three rows, and because
        // a table stream replaces the table the count drops to 2 instead of adding up.
        params.setData("{\"city\":\"Oslo\"}");
        assertTrue(hive.requestAPI.tableStream("orders", false, params, BaseStatus.class).execute().isOk());
        assertTrue(count(hive, "orders_items").contains("\"n\":2"));
        assertFalse(hive.requestAPI.tableStream("unknown", false, params, BaseStatus.class).execute().isOk());
        hive.databaseAPI.closeDefaultBase();
        // With the base closed the stream cannot write; this overload has no status class, so the
        // raw text is checked for the OK status.
        assertFalse(hive.requestAPI.tableStream("orders").execute().contains("\"OK\""));
    }

    @Test
    public void aDeltaStreamAddsAndUpdatesByTheFirstColumn() {
        HyperHive hive = TestHive.signedIn();
        hive.databaseAPI.openDefaultBase("k");
        // The first delta stream fills clients_list from the server.
        assertTrue(hive.requestAPI.deltaStream("clients").execute().isOk());
        // One server row is edited and one local-only row added, so the next delta shows what it
        // keeps.
        hive.databaseAPI.query("UPDATE clients_list SET name = 'changed' WHERE id = 1").execute();
        hive.databaseAPI.query("INSERT INTO clients_list VALUES (99, 'Local', 'Oslo')").execute();

        // The second delta writes server rows over matching keys, so row 1 is back to Anna, while
        // row 99 stays because a delta stream does not clear the table.
        assertTrue(hive.requestAPI.deltaStream("clients", false, new DeltaStreamCallParams()).execute().contains("\"OK\""));
        String rows = hive.databaseAPI.query("SELECT name FROM clients_list ORDER BY id").execute();
        assertTrue(rows.contains("[{\"name\":\"Anna\"},{\"name\":\"Boris\"},{\"name\":\"Local\"}]"));
        assertTrue(hive.requestAPI.deltaStream("clients", true).execute().isOk());
        hive.databaseAPI.closeDefaultBase();
    }

    @Test
    public void retryTableStreamRunsTheRecordedStreamAgain() {
        HyperHive hive = TestHive.signedIn();
        hive.databaseAPI.openDefaultBase("k");
        TableStreamCallParams params = new TableStreamCallParams();
        params.setData("{\"city\":\"Bergen\"}");
        // The transaction id records this stream with its Bergen data, which is what makes the
        // retry below possible.
        params.setTransactionID("tx-stream");
        hive.requestAPI.tableStream("orders", false, params).execute();
        // Emptying the table shows that the retry refills it by itself.
        hive.databaseAPI.query("DELETE FROM orders_items").execute();

        // Only the id is passed; the retry reuses the recorded Bergen data and so writes back just
        // the Coffee row.
        assertTrue(hive.requestAPI.retryTableStream("orders", new TableStreamCallParams().setTransactionID("tx-stream")).execute()
                .contains("\"OK\""));
        assertTrue(hive.databaseAPI.query("SELECT title FROM orders_items").execute().contains("[{\"title\":\"Coffee\"}]"));
        // An id that was never recorded fails.
        assertFalse(hive.requestAPI.retryTableStream("orders", false, new TableStreamCallParams().setTransactionID("tx-x"),
                BaseStatus.class).execute().isOk());
        // tx-stream was recorded for orders, so asking for it under clients fails: a transaction
        // belongs to one resource.
        assertFalse(hive.requestAPI.retryTableStream("clients", false, params, BaseStatus.class).execute().isOk());
        hive.databaseAPI.closeDefaultBase();
    }

    @Test
    public void requestBuilderWritesRowsAndScalarsAsJson() {
        RequestBuilder<CustomParameter, ScalarParameter> builder = new RequestBuilder<>();
        // addScalars sets n to 6 over the earlier 5, yet n keeps its first position among the
        // scalars; tables come first in the order added, giving
        // ..."pairs":[["a",2]],"n":6,"city":"Oslo".
        builder.addTableItems(Arrays.asList(new Line(1, "a"), new Line(2, "b")))
                .addScalar("n", 5)
                .addTableItem("gaps", new Gap())
                .addTableItem(new Pair())
                .addScalar(new City())
                .addScalars(Collections.singletonMap("n", (Object) 6));
        assertEquals("{\"lines\":[[1,\"a\"],[2,\"b\"]],\"gaps\":[[1,null]],\"pairs\":[[\"a\",2]],\"n\":6,\"city\":\"Oslo\"}",
                builder.buildTextRequest());
        // A builder with no items or scalars writes an empty JSON object.
        assertEquals("{}", new RequestBuilder<>().buildTextRequest());
    }

    @Test
    public void requestBuilderStreamsAsTableDeltaOrAuto() {
        HyperHive hive = TestHive.signedIn();
        hive.databaseAPI.openDefaultBase("k");
        // This builder is bound to the hive and resource, and its City scalar becomes the request
        // data of every stream it starts.
        RequestBuilder<CustomParameter, ScalarParameter> oslo = new RequestBuilder<CustomParameter, ScalarParameter>(hive, "orders", false)
                .addScalar(new City());
        assertTrue(oslo.streamCallTable().execute().isOk());
        assertTrue(count(hive, "orders_items").contains("\"n\":2"));

        // Besides the two Oslo rows, a local row 7 makes three rows.
        hive.databaseAPI.query("INSERT INTO orders_items VALUES (7, 'Local', 'Oslo', 1, 'North')").execute();
        // Unfiltered, the three server rows go over the two Oslo rows by key and row 7 stays,
        // giving 4; so this auto stream added rows instead of replacing the table.
        assertTrue(new RequestBuilder<>(hive, "orders", true).streamCallAuto().execute().isOk());
        assertTrue(count(hive, "orders_items").contains("\"n\":4"));
        // The Oslo builder's auto stream replaces the table again, back to its two Oslo rows.
        assertTrue(oslo.streamCallAuto(new StreamCallParams()).execute().isOk());
        assertTrue(count(hive, "orders_items").contains("\"n\":2"));
        assertTrue(new RequestBuilder<>(hive, "clients", false).streamCallDelta().execute().isOk());
        assertTrue(count(hive, "clients_list").contains("\"n\":2"));
        hive.databaseAPI.closeDefaultBase();
    }

    @Test
    public void fmpQueryDownloadsEachResourceOnceAndCanKeepThePayload() throws Exception {
        HyperHive hive = TestHive.signedIn();
        FMPFactory fmp = new FMPFactory(hive);
        FMPDatabase database = fmp.getDatabase().path(TestHive.defaultPath()).key("k").build();
        database.open();
        FMPResource orders = fmp.getResource().name("orders").params("{\"city\":\"Bergen\"}").build();
        FMPResource clients = fmp.getResource().name("clients").isDelta(true).build();
        File payload = new File(folder.getRoot(), "payload.json");
        FMPQuery query = fmp.getQuery().database(database).isResumable(true).pathForResume(payload.getPath())
                .select("*").from(fmp.getTable().name("items").resource(orders).build())
                .join(fmp.getTable().name("list").resource(clients).build(), FMPQuery.Join.INNER).using("city")
                .join(fmp.getTable().name("items").resource(orders).build(), FMPQuery.Join.LEFT).using("id")
                .build();
        assertTrue(query.download().getResult());
        assertTrue(count(hive, "orders_items").contains("\"n\":1"));
        assertTrue(count(hive, "clients_list").contains("\"n\":2"));
        assertTrue(new String(Files.readAllBytes(payload.toPath())).contains("Boris"));
        // copy keeps every setting but the resume path, which points into a folder that does not
        // exist, so the download fails.
        FMPQuery lost = query.copy().pathForResume(new File(folder.getRoot(), "missing/payload.json").getPath()).build();
        assertFalse(lost.download().getSuccess());
        // A plain table stream still succeeds afterwards, checking that the failed resumable
        // download leaves no payload path in force.
        assertTrue(hive.requestAPI.tableStream("orders").execute().contains("\"OK\""));

        FMPResource unknown = fmp.getResource().name("unknown").build();
        // One unknown resource in the query makes the whole download fail.
        assertFalse(fmp.getQuery().database(database).select("*").from(fmp.getTable().name("x").resource(unknown).build())
                .build().download().getSuccess());
        // A query without a database fails as well.
        assertFalse(fmp.getQuery().select("*").from(fmp.getTable().name("items").resource(orders).build()).build().download().getSuccess());
        database.close();
    }
}
