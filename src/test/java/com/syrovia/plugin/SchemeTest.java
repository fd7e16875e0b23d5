/*
 * Checks that the resource scheme can be fetched as raw JSON and parsed into typed models, and
 * that the FMP wrapper downloads that scheme for a database and then lists each resource with its
 * metadata. Both tests start from a hive that TestHive has already signed in. The second test
 * shows the required order: build a database description, then the scheme on it, then download.
 * Asking for a scheme with no database fails with a message instead of throwing.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.helpers.GsonFabric;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.FMPResult;
import com.syrovia.plugin.model.contract.FMPDatabase;
import com.syrovia.plugin.model.contract.FMPResource;
import com.syrovia.plugin.model.contract.FMPScheme;
import com.syrovia.plugin.models.StatusRawDataMap;
import com.syrovia.plugin.models.scheme_resources.HhiveType;
import com.syrovia.plugin.models.scheme_resources.ResourceHyperHive;
import com.syrovia.plugin.models.scheme_resources.TypeResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchemeTest {

    /**
     * A concrete subclass binds the generic parameter to ResourceHyperHive in the generic
     * superclass, where Gson can read it, so each value of the raw map becomes a typed resource
     * scheme.
     */
    public static class SchemeStatus extends StatusRawDataMap<ResourceHyperHive> {
    }

    @Test
    public void fetchesTheResourceScheme() {
        HyperHive hive = TestHive.signedIn();
        String path = TestHive.defaultPath();
        // resources() with no arguments answers with JSON text, and the simple Gson turns it into
        // the typed map keyed by resource name.
        SchemeStatus scheme = GsonFabric.getSimpleGson().fromJson(hive.authAPI.resources().execute(), SchemeStatus.class);
        ResourceHyperHive orders = scheme.result.raw.get("orders");
        assertEquals(TypeResource.TABLE, orders.type);
        assertEquals("items", orders.output.get(0).name);
        assertEquals(HhiveType.INTEGER, orders.output.get(0).columns.get(0).type);
        assertEquals("city", orders.input.scalar.get(0).name);

        // The overloads with a base path and key are checked only loosely, by whether the answer
        // text names the other resource.
        assertTrue(hive.authAPI.resources(path, null).execute().contains("\"clients\""));
        assertTrue(hive.authAPI.resources(path, "key", null).execute().contains("\"clients\""));
        assertTrue(hive.authAPI.resourcesBaseStatus().execute().isOk());
        assertTrue(hive.authAPI.resourcesBaseStatus(null, null).execute().isOk());
        // raw keeps the unparsed answer text, so a resource name can be looked for even though the
        // status is parsed.
        assertTrue(hive.authAPI.resourcesBaseStatus(null, "key", null).execute().raw.contains("\"orders\""));

        // After unAuth the session is gone, so the same status call that passed above is expected
        // to fail.
        hive.authAPI.unAuth().execute();
        assertFalse(hive.authAPI.resourcesBaseStatus().execute().isOk());
    }

    @Test
    public void fmpSchemeDownloadsAndListsResourcesWithTheirMeta() {
        HyperHive hive = TestHive.signedIn();
        FMPFactory fmp = new FMPFactory(hive);
        // With no database set, download reports success false with this exact message; its result
        // is not checked.
        FMPResult<Boolean> noBase = fmp.getScheme().build().download();
        assertFalse(noBase.getSuccess());
        assertEquals("Database is not specified.", noBase.getError());

        FMPDatabase database = fmp.getDatabase().path(TestHive.defaultPath()).key("k").build();
        FMPScheme scheme = fmp.getScheme().database(database).build();
        assertTrue(scheme.download().getResult());

        List<String> names = new ArrayList<>();
        // Exactly two names are expected, so any resource added to the server data breaks this
        // count.
        for (FMPResource resource : scheme.getResources().getResult()) names.add(resource.getName());
        assertEquals(2, names.size());
        assertTrue(names.contains("orders") && names.contains("clients"));

        // The resource is built by name alone after the scheme download above; meta then gives id
        // 1, five columns in the first output and "city" as the first scalar input.
        FMPResource.Meta meta = fmp.getResource().name("orders").build().getMeta();
        assertEquals(1, meta.getId());
        assertEquals("items", meta.getOutput().get(0).getName());
        assertEquals(5, meta.getOutput().get(0).getColumns().size());
        assertEquals("city", meta.getInput().getScalar().get(0).getName());
        // An unknown name yields a Meta equal to a freshly constructed one rather than null or an
        // exception.
        assertEquals(new FMPResource.Meta(), fmp.getResource().name("nothing").build().getMeta());
    }
}
