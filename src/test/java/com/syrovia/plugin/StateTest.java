/*
 * Covers stateAPI: storing string params in the open default base, saving the signed-in session to
 * a base file and restoring it, and the version strings of the core, the plugin and the framework.
 * The param and session calls need a base opened through databaseAPI first. Once that base is
 * closed, a save returns false and a read returns null, and neither throws.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.contract.FMPUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesAndReadsParams() {
        HyperHive hive = TestHive.build();
        hive.databaseAPI.openDefaultBase("k");
        // The value holds single quotes, so the round trip checks that quoting in the stored text
        // survives.
        assertTrue(hive.stateAPI.saveParamToDB("greeting", "it's 'quoted'"));
        assertEquals("it's 'quoted'", hive.stateAPI.getParamFromDB("greeting"));
        // Saving under an existing name replaces the value instead of adding a second one.
        assertTrue(hive.stateAPI.saveParamToDB("greeting", "replaced"));
        assertEquals("replaced", hive.stateAPI.getParamFromDB("greeting"));
        assertNull(hive.stateAPI.getParamFromDB("missing"));
        hive.databaseAPI.closeDefaultBase();
        // With the base closed, saving fails softly and even the earlier value reads back as null.
        assertFalse(hive.stateAPI.saveParamToDB("greeting", "closed base"));
        assertNull(hive.stateAPI.getParamFromDB("greeting"));
    }

    @Test
    public void savesTheSessionAndRestoresIt() {
        HyperHive hive = TestHive.signedIn();
        // The base file lives in the per-test temporary folder, so the first restore has nothing
        // saved and returns false.
        String path = new File(folder.getRoot(), "state.sqlite").getPath();
        hive.databaseAPI.openBase(path, "k");
        assertFalse(hive.stateAPI.restoreStateFromDb(path));
        assertTrue(hive.stateAPI.saveStateToDB(path));

        // unAuth drops the session, so the push call fails until restore brings the saved session
        // back.
        hive.authAPI.unAuth().execute();
        assertFalse(hive.pushAPI.getTopics().execute().isOk());
        assertTrue(hive.stateAPI.restoreStateFromDb(path));
        assertTrue(hive.pushAPI.getTopics().execute().isOk());

        // Saving while signed out overwrites the stored session with an empty one, which restore
        // then refuses.
        hive.authAPI.unAuth().execute();
        assertTrue(hive.stateAPI.saveStateToDB(path));
        assertFalse(hive.stateAPI.restoreStateFromDb(path));
        hive.databaseAPI.closeBase(path);
    }

    @Test
    public void tellsTheVersions() {
        HyperHive hive = TestHive.build();
        // Depth 0 is expected to give all four parts of the core version, and depth 2 only the
        // first two.
        assertEquals("1.0.3.17", hive.stateAPI.getVersionCoreAPI(0));
        assertEquals("1.0", hive.stateAPI.getVersionCoreAPI(2));
        assertEquals("v3.0.157_b5168_unversioning_modifications!_2019-08-30_17:08:39", hive.stateAPI.getVersionPlugin());
        FMPUtil util = new FMPFactory(hive).getUtil().build();
        assertEquals("1.0.3.17", util.getVersionCore());
        assertEquals("20.06.01.36_8378d_unversioning_modifications!_2020-27-10_10:27:55", util.getVersionFramework());
    }
}
