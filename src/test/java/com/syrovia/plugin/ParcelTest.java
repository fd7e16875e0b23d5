/*
 * Checks three things on the JVM through Robolectric. Models must survive Android Parcel round
 * trips. GsonFabric must rename the UPSERT_ROWS field per CRUD operation and let a HyperHiveState
 * install the Gson used for parcels. FMP objects must rebuild themselves from their own toJSON
 * output.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrovia.plugin.helpers.GsonFabric;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.contract.FMPResource;
import com.syrovia.plugin.model.contract.FMPScheme;
import com.syrovia.plugin.model.contract.FMPUser;
import com.syrovia.plugin.models.ColumnItem;
import com.syrovia.plugin.models.TableItem;
import com.syrovia.plugin.models.scheme_resources.Column;
import com.syrovia.plugin.models.scheme_resources.HhiveType;
import com.syrovia.plugin.models.scheme_resources.ResourceHyperHive;
import com.syrovia.plugin.models.scheme_resources.TypeResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Writes the value, rewinds to position 0, and rebuilds it with the given creator. Without the
     * rewind, reading would start after the written data. The parcel is recycled before the copy
     * is returned.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    @Test
    public void modelsTravelThroughParcels() {
        ColumnItem column = new ColumnItem();
        column.name = "title";
        column.value = "Tea";
        TableItem item = new TableItem();
        item.setId(7);
        item.setValues(Collections.singletonList(column));
        TableItem back = roundTrip(item, TableItem.CREATOR);
        assertEquals(7, back.getId());
        assertEquals("Tea", back.getValues().get(0).value);

        // The simple Gson fills the nested input scalars and output columns, and maps the strings
        // "table", "string" and "integer" to the enum constants checked below.
        ResourceHyperHive resource = GsonFabric.getSimpleGson().fromJson("{\"id\":1,\"name\":\"orders\",\"type\":\"table\","
                + "\"input\":{\"scalar\":[{\"name\":\"city\",\"type\":\"string\"}]},\"output\":[{\"name\":\"items\",\"columns\":"
                + "[{\"id\":1,\"name\":\"id\",\"type\":\"integer\",\"source\":{\"name\":\"orders\",\"type\":\"db\"}}]}]}",
                ResourceHyperHive.class);
        ResourceHyperHive resourceBack = roundTrip(resource, ResourceHyperHive.CREATOR);
        assertEquals(TypeResource.TABLE, resourceBack.type);
        assertEquals(HhiveType.STRING, resourceBack.input.scalar.get(0).type);
        Column idColumn = roundTrip(resourceBack.output.get(0).columns.get(0), Column.CREATOR);
        assertEquals(HhiveType.INTEGER, idColumn.type);
        // A column source prints as its name and type joined by " - ".
        assertEquals("orders - db", idColumn.source.toString());
    }

    /**
     * GsonFabric's CRUD Gson renames only the UPSERT_ROWS field, so "other" shows that the
     * remaining fields keep their names.
     */
    static class CrudRows {
        final String UPSERT_ROWS = "rows";
        final String other = "kept";
    }

    @Test
    public void gsonFabricNamesTheCrudRowsAndTakesTheParcelGson() {
        Object rows = new CrudRows();
        // The operation name becomes the JSON key for UPSERT_ROWS: "insert" here, "update" in the
        // next line.
        assertEquals("{\"insert\":\"rows\",\"other\":\"kept\"}", GsonFabric.getGsonForCrud("insert").toJson(rows));
        assertEquals("{\"update\":\"rows\",\"other\":\"kept\"}", GsonFabric.getGsonForCrud("update").toJson(rows));
        // Repeated calls with the same operation name return the same Gson instance.
        assertSame(GsonFabric.getGsonForCrud("insert"), GsonFabric.getGsonForCrud("insert"));

        Gson withNulls = new GsonBuilder().serializeNulls().create();
        // Building a hive from a state that carries a Gson installs that Gson as GsonFabric's
        // parcel Gson.
        TestHive.state().setGsonForParcelPacker(withNulls).buildHyperHive();
        assertSame(withNulls, GsonFabric.getGsonForParcelPacker());
        Parcel parcel = Parcel.obtain();
        new TableItem().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // TableItem writes itself into the parcel as one JSON string. With serializeNulls on, the
        // unset values list appears as "values":null.
        assertTrue(parcel.readString().contains("\"values\":null"));
        parcel.recycle();
        // Putting back a plain Gson replaces the null-writing one for code that runs afterwards.
        GsonFabric.setGsonForParcelPacker(new Gson());
        assertNotSame(withNulls, GsonFabric.getGsonForParcelPacker());
    }

    @Test
    public void fmpObjectsTravelAsJson() {
        FMPFactory fmp = new FMPFactory(TestHive.signedIn());
        FMPResource resource = fmp.getResource().name("orders").params("{\"city\":\"Oslo\"}").isDelta(true).build();
        String json = resource.toJSON();
        assertTrue(json.contains("\"name\":\"orders\""));
        // fromJSON takes the Gson to decode with. The rebuilt resource keeps name, params and the
        // delta flag, and re-encodes to exactly the same JSON.
        FMPResource back = fmp.getResource().fromJSON(json, new Gson());
        assertEquals("orders", back.getName());
        assertEquals("{\"city\":\"Oslo\"}", back.getParams());
        assertTrue(back.isDelta());
        assertEquals(json, back.toJSON());

        // Login and password both survive the toJSON and fromJSON round trip.
        FMPUser user = fmp.getUser().fromJSON(fmp.getUser().login("anna").password("secret").build().toJSON(), new Gson());
        assertEquals("anna", user.getLogin());
        assertEquals("secret", user.getPassword());

        FMPScheme scheme = fmp.getScheme().fromJSON(fmp.getScheme().build().toJSON(), new Gson());
        // A scheme built with no settings still reports two resources after the round trip.
        assertEquals(2, scheme.getResources().getResult().size());
    }
}
