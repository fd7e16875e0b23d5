/*
 * Checks what HyperHiveState derives before a hive is built: the logs and base URLs, the default
 * database path and the device id. It also checks that the built HyperHive reaches the test core,
 * reporting the core version and signing in. A second test expects an IllegalArgumentException
 * naming the missing field, and shows that the SSL-check flag given to a state reaches
 * TestHive.kernel().
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.api.HyperHiveState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HyperHiveStateTest {

    @Test
    public void buildsAHiveWhoseScopesReachTheCore() {
        HyperHiveState state = TestHive.state().setSslChecks(true);
        HyperHive hive = state.buildHyperHive();

        assertEquals("https://localhost:8443/api/v1/log/test/demo/1.0/", state.getLogsUrl());
        assertEquals("https://localhost:8443/", state.getBaseUrlV6());
        assertTrue(state.getDbPathDefault().endsWith("/test.sqlite"));
        assertEquals("android-id-1", state.getDeviceId());
        assertEquals("v1", hive.apiVersion);
        // The flag set on the state is what the kernel reports after buildHyperHive.
        assertTrue(TestHive.kernel().isSslChecks());
        assertEquals("1.0", hive.stateAPI.getVersionCoreAPI(2));
        assertTrue(hive.authAPI.auth(TestHive.USER, TestHive.PASSWORD, false).execute().isOk());
        assertTrue(hive.authAPI.isAuthorized());
    }

    @Test
    public void refusesAStateWithoutARequiredField() {
        try {
            // A null environmentSlug is rejected at build time with a message naming the field.
            TestHive.state().setEnvironmentSlug(null).buildHyperHive();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("environmentSlug required.", e.getMessage());
        }
        // A freshly built hive is not authorized, and building with SSL checks off is seen by the
        // kernel. TestHive.build() then leaves the checks on again.
        assertFalse(TestHive.state().setSslChecks(false).buildHyperHive().authAPI.isAuthorized());
        assertFalse(TestHive.kernel().isSslChecks());
        TestHive.build();
        assertTrue(TestHive.kernel().isSslChecks());
    }
}
