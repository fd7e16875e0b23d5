/*
 * Runs a WebDAV round trip through webDavAPI: put a local file, head it, get it back byte for
 * byte, list with propFind, create a collection, ask for options, then delete. After the delete,
 * head and get fail, and a put given a data body is rejected with an exception. Deprecation
 * warnings from the calls used are suppressed.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.api.callparams.WebDavCallParams;
import com.syrovia.plugin.models.BaseStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class WebDavTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void putsGetsListsAndDeletesResources() throws Exception {
        HyperHive hive = TestHive.signedIn();
        File local = folder.newFile("dav.txt");
        // "over dav" is 8 bytes, which is the size head is expected to report.
        Files.write(local.toPath(), "over dav".getBytes());
        assertTrue(hive.webDavAPI.put(local.getPath(), "/dav.txt").execute().isOk());
        assertTrue(hive.webDavAPI.head("/dav.txt", null).execute().contains("\"size\":8"));
        File back = new File(folder.getRoot(), "back.txt");
        assertTrue(hive.webDavAPI.get(back.getPath(), "/dav.txt").execute().isOk());
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(back.toPath()));

        String listing = hive.webDavAPI.propFind("/").execute();
        // hello.txt is expected to be in the copied server folder already, next to the file just
        // put.
        assertTrue(listing.contains("\"name\":\"dav.txt\"") && listing.contains("\"name\":\"hello.txt\""));
        assertTrue(hive.webDavAPI.propFind("/hello.txt", BaseStatus.class).execute().isOk());
        assertTrue(hive.webDavAPI.mkColl("/box").execute().isOk());
        // A second mkColl on the existing /box fails.
        assertFalse(hive.webDavAPI.mkColl("/box", new WebDavCallParams()).execute().isOk());
        assertTrue(hive.webDavAPI.propFind("/", new WebDavCallParams(), BaseStatus.class).execute().raw.contains("\"kind\":\"collection\""));
        // A collection allows OPTIONS, HEAD, DELETE and PROPFIND; a path that does not exist
        // allows only OPTIONS, PUT and MKCOL.
        assertTrue(hive.webDavAPI.options("/", BaseStatus.class).execute().raw.contains("[\"OPTIONS\",\"HEAD\",\"DELETE\",\"PROPFIND\"]"));
        assertTrue(hive.webDavAPI.optionsResString("/none", null).execute().contains("[\"OPTIONS\",\"PUT\",\"MKCOL\"]"));

        assertTrue(hive.webDavAPI.delete("/dav.txt").execute().isOk());
        assertFalse(hive.webDavAPI.head("/dav.txt", null, BaseStatus.class).execute().isOk());
        assertFalse(hive.webDavAPI.get(back.getPath(), "/dav.txt", new WebDavCallParams()).execute().isOk());
        assertTrue(hive.webDavAPI.delete("/box", new WebDavCallParams()).execute().isOk());
        try {
            // Building or running a put with data must throw UnsupportedOperationException;
            // reaching fail() means it did not.
            hive.webDavAPI.put(local.getPath(), "/x.txt", new WebDavCallParams().setData("body")).execute();
            fail();
        } catch (UnsupportedOperationException expected) {
            // put takes no data
        }
    }
}
