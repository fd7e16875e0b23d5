/*
 * Drives digital signatures: listing a store's certificates, signing a row of a resource table,
 * then listing and removing signs. Sign binds raw to a map of Object, so Gson hands numbers back
 * as Number and the test reads the id through longValue.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.models.BaseStatus;
import com.syrovia.plugin.models.StatusRawDataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DssTest {

    public static class Sign extends StatusRawDataMap<Object> {
    }

    @Test
    public void signsARowWithAListedCertificate() {
        HyperHive hive = TestHive.signedIn();
        assertTrue(hive.dssAPI.certificates("store1").execute().contains("\"id\":\"cert-1\""));
        assertTrue(hive.dssAPI.certificates("store1", BaseStatus.class).execute().isOk());
        assertFalse(hive.dssAPI.certificates("wrong", BaseStatus.class).execute().isOk());

        // Signing the same arguments twice gives the same signature, and changing the fifth
        // argument from 2 to 3 gives a different one.
        Sign sign = hive.dssAPI.sign("orders", "items", "", "signature", "2", "store1", "cert-1", "1234", Sign.class).execute();
        assertTrue(sign.isOk());
        String signature = (String) sign.result.raw.get("signature");
        String again = hive.dssAPI.sign("orders", "items", "", "signature", "2", "store1", "cert-1", "1234").execute();
        assertTrue(again.contains(signature));
        Sign other = hive.dssAPI.sign("orders", "items", "", "signature", "3", "store1", "cert-1", "1234", Sign.class).execute();
        assertNotEquals(signature, other.result.raw.get("signature"));

        // Changing the eighth argument, the certificate id, or the fifth argument to 42 makes
        // signing fail.
        assertFalse(hive.dssAPI.sign("orders", "items", "", "s", "2", "store1", "cert-1", "0000", BaseStatus.class).execute().isOk());
        assertFalse(hive.dssAPI.sign("orders", "items", "", "s", "2", "store1", "cert-9", "1234", BaseStatus.class).execute().isOk());
        assertFalse(hive.dssAPI.sign("orders", "items", "", "s", "42", "store1", "cert-1", "1234", BaseStatus.class).execute().isOk());

        long id = ((Number) sign.result.raw.get("id")).longValue();
        assertTrue(hive.dssAPI.signs().execute().contains(signature));
        assertTrue(hive.dssAPI.signs(BaseStatus.class).execute().isOk());
        // After remove, a second remove answers not OK and the id no longer appears among the
        // signs.
        assertTrue(hive.dssAPI.remove(id, BaseStatus.class).execute().isOk());
        assertFalse(hive.dssAPI.remove(id).execute().contains("\"OK\""));
        assertFalse(hive.dssAPI.signs().execute().contains("\"id\":" + id + ","));
    }
}
