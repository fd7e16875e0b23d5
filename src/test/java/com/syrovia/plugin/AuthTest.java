/*
 * Exercises sign-in on a hive from TestHive: auth, unAuth and isAuthorized on authAPI, then the
 * same flow through FMPUser, including a password change and revoke. Signing out is checked two
 * ways: through isAuthorized, and through a push call that only succeeds while signed in.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.FMPResult;
import com.syrovia.plugin.model.contract.FMPUser;
import com.syrovia.plugin.models.BaseStatus;
import com.syrovia.plugin.models.StatusRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    @Test
    public void signsInAndOut() {
        HyperHive hive = TestHive.build();
        // Signs out first so the isAuthorized check starts from a known false state.
        hive.authAPI.unAuth().execute();
        assertFalse(hive.authAPI.isAuthorized());

        BaseStatus status = hive.authAPI.auth(TestHive.USER, TestHive.PASSWORD, false).execute();
        assertTrue(status.isOk());
        assertTrue(status.raw.contains("\"login\":\"demo\""));
        assertTrue(hive.authAPI.isAuthorized());
        // A push call needs a session: it succeeds here and fails after unAuth below.
        assertTrue(hive.pushAPI.getTopics().execute().isOk());

        hive.authAPI.unAuth().execute();
        assertFalse(hive.authAPI.isAuthorized());
        assertFalse(hive.pushAPI.getTopics().execute().isOk());
    }

    @Test
    public void signInWithRefreshAnswersTheResourceScheme() {
        HyperHive hive = TestHive.build();
        // The third argument set to true makes the answer's raw JSON carry the resource scheme,
        // where orders appears; the extra map is passed as headers.
        BaseStatus status = hive.authAPI.auth(TestHive.USER, TestHive.PASSWORD, true,
                Collections.singletonMap("X-Client", "test")).execute();
        assertTrue(status.isOk());
        assertTrue(hive.authAPI.isAuthorized());
        assertTrue(status.raw.contains("\"orders\""));
        // The overload without the header map also answers the scheme, which lists clients.
        assertTrue(hive.authAPI.auth(TestHive.USER, TestHive.PASSWORD, true).execute().raw.contains("\"clients\""));
    }

    @Test
    public void refusesAWrongOrEmptyPassword() {
        HyperHive hive = TestHive.build();
        BaseStatus wrong = hive.authAPI.auth(TestHive.USER, "wrong", true).execute();
        assertEquals(StatusRequest.ERROR, wrong.status);
        assertEquals(Integer.valueOf(403), wrong.errors.get(0).code);
        assertFalse(hive.authAPI.isAuthorized());
        // An empty password and an unknown login are refused too, and neither leaves the hive
        // authorized.
        assertFalse(hive.authAPI.auth(TestHive.USER, "", false).execute().isOk());
        assertFalse(hive.authAPI.auth("nobody", TestHive.PASSWORD, false).execute().isOk());
        assertFalse(hive.authAPI.isAuthorized());
    }

    @Test
    public void fmpUserSignsInChangesItsPasswordAndRevokes() {
        FMPFactory fmp = new FMPFactory(TestHive.build());
        FMPUser user = fmp.getUser().login("anna").password("secret").build();
        assertTrue(user.auth().getSuccess());
        assertTrue(user.isAuthenticated());

        // auth with a new password changes it: the result is true and the user's stored password
        // becomes the new one.
        FMPResult<Boolean> changed = user.auth("secret2");
        assertTrue(changed.getResult());
        assertEquals("secret2", user.getPassword());
        assertTrue(user.revoke().getSuccess());
        assertFalse(user.isAuthenticated());
        // After the change a fresh user with the old password cannot sign in, while the revoked
        // user signs back in with its stored new password.
        assertFalse(fmp.getUser().login("anna").password("secret").build().auth().getSuccess());
        assertTrue(user.auth().getSuccess());

        // An empty new password fails with an error and keeps the stored password, so the last
        // step can still change it back to the first one.
        FMPResult<Boolean> refused = user.auth("");
        assertFalse(refused.getSuccess());
        assertNotNull(refused.getError());
        assertEquals("secret2", user.getPassword());
        assertTrue(user.auth("secret").getSuccess());
    }
}
