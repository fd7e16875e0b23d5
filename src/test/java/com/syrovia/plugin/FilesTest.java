/*
 * Tests the file layer against a hive from TestHive.signedIn(), using the "docs" mount. It covers
 * three parts: raw connector calls, the keyed filesApi that keeps an encrypted local copy, and
 * FMPFile objects from FMPFactory that list, search, download, upload and delete. Local files live
 * under a per-test TemporaryFolder. The assertions rely on fixed mount content: a readme.txt
 * holding "Read me first.\n" and a sub directory holding note.txt.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.contract.FMPFile;
import com.syrovia.plugin.models.BaseStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * JUnit needs this rule field to be public. It gives each test method a fresh root that is
     * removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 to a file under the temporary root and returns that file.
     * Files.write throws if the parent directory is missing, so a name with a subdirectory needs
     * that directory created first, as the "above" folder is before its use here.
     */
    private File local(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Reads the whole file back as UTF-8, so downloaded content can be compared with expected
     * strings.
     */
    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aFilePutUnderAMountComesBackTheSame() throws Exception {
        HyperHive hive = TestHive.signedIn();
        File up = local("up.txt", "uploaded bytes");
        // For both filePut and fileGet, the local path comes first, then the remote path, then the
        // mount name.
        assertTrue(hive.fileConnectorApi.filePut(up.getPath(), "/up.txt", "docs").execute().isOk());
        File back = new File(folder.getRoot(), "back.txt");
        assertTrue(hive.fileConnectorApi.fileGet(back.getPath(), "/up.txt", "docs").execute().isOk());
        // The downloaded copy must match the uploaded source byte for byte.
        assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(back.toPath()));

        // "uploaded bytes" is 14 UTF-8 bytes, so the st_size of 14 in the raw metadata shows the
        // whole upload arrived.
        assertTrue(hive.fileConnectorApi.fileGetMeta("/up.txt", "docs").execute().raw.contains("\"st_size\":14"));
        String listing = hive.fileConnectorApi.directoryGet("/", "docs").execute().raw;
        // The raw JSON listing of the mount root names both the existing "sub" directory and the
        // new file.
        assertTrue(listing.contains("\"directories\":[\"sub\"]") && listing.contains("\"up.txt\""));
        assertTrue(hive.fileConnectorApi.fileDelete("/up.txt", "docs").execute().isOk());
        // Deleting the same path a second time must fail. This time the overload that parses into
        // BaseStatus is used.
        assertFalse(hive.fileConnectorApi.fileDelete("/up.txt", "docs", BaseStatus.class).execute().isOk());
        // After the delete, downloading the file fails. Listing a directory that does not exist
        // also fails.
        assertFalse(hive.fileConnectorApi.fileGet(back.getPath(), "/up.txt", "docs").execute().isOk());
        assertFalse(hive.fileConnectorApi.directoryGet("/nothing", "docs").execute().isOk());
    }

    @Test
    public void filesApiEncryptsTheLocalCopyWithAKey() throws Exception {
        HyperHive hive = TestHive.signedIn();
        File copy = new File(folder.getRoot(), "readme.enc");
        // When fileGet is given a key, it stores the download encrypted, so the plaintext must not
        // show in the local file.
        assertTrue(hive.filesApi.fileGet(copy.getPath(), "readme.txt", "docs", "file key").execute().isOk());
        assertFalse(text(copy).contains("Read me"));
        // fileCheckKey answers true only for the key that wrote the copy. A different key gives
        // false.
        assertTrue(hive.filesApi.fileCheckKey(copy.getPath(), "file key").execute());
        assertFalse(hive.filesApi.fileCheckKey(copy.getPath(), "other key").execute());
        // fileDecrypt returns the plain bytes in memory. The local copy stays encrypted.
        assertEquals("Read me first.\n", new String(hive.filesApi.fileDecrypt(copy.getPath(), "file key").execute(), StandardCharsets.UTF_8));

        // Uploading the encrypted copy with its key stores plaintext remotely, as the keyless
        // fileGet below reads "Read me first.\n". The same upload with a wrong key must fail.
        assertTrue(hive.filesApi.filePut(copy.getPath(), "plain.txt", "docs", "file key").execute().isOk());
        assertFalse(hive.filesApi.filePut(copy.getPath(), "plain.txt", "docs", BaseStatus.class, "other key").execute().isOk());
        File plain = new File(folder.getRoot(), "plain.txt");
        assertTrue(hive.filesApi.fileGet(plain.getPath(), "plain.txt", "docs").execute().isOk());
        assertEquals("Read me first.\n", text(plain));
        assertTrue(hive.filesApi.fileGetMeta("plain.txt", "docs").execute().isOk());
        // filesApi names the mount root with an empty string and uses paths without a leading
        // slash. The connector calls above use "/".
        assertTrue(hive.filesApi.directoryGet("", "docs").execute().raw.contains("plain.txt"));
        assertTrue(hive.filesApi.fileDelete("plain.txt", "docs").execute().isOk());
        // Metadata for a deleted file is expected to fail rather than return empty data.
        assertFalse(hive.filesApi.fileGetMeta("plain.txt", "docs").execute().isOk());
    }

    @Test
    public void fmpFileListsSearchesDownloadsAndUploads() throws Exception {
        HyperHive hive = TestHive.signedIn();
        FMPFactory fmp = new FMPFactory(hive);
        File root = folder.newFolder("mirror");
        FMPFile docs = fmp.getFile().remotePath("").mount("docs").isDirectory(true).depth(2).localPath(root.getPath()).build();

        List<String> names = new ArrayList<>();
        // Each entry is recorded as "name:TYPE", so one check covers both the name and the
        // file/directory type.
        for (FMPFile file : docs.ls().getResult()) names.add(file.getName() + ":" + file.getType());
        assertTrue(names.contains("sub:DIRECTORY") && names.contains("readme.txt:FILE"));
        // The boolean picks case-insensitive matching. With true, "NOTE" finds note.txt in sub;
        // with false, it finds nothing.
        assertEquals("note.txt", docs.search("NOTE", true).getResult().get(0).getName());
        assertTrue(docs.search("NOTE", false).getResult().isEmpty());
        // "\.txt$" matches exactly the two fixture files, readme.txt and sub/note.txt.
        assertEquals(2, docs.search(new kotlin.text.Regex("\\.txt$")).getResult().size());

        // A directory sitting at sub/note.txt blocks that one file. download then reports false,
        // but readme.txt is still written, so the other entries are not abandoned.
        assertTrue(new File(root, "sub/note.txt").mkdirs());
        assertFalse(docs.download().getResult());
        assertEquals("Read me first.\n", text(new File(root, "readme.txt")));
        // With the blocking directory gone, a second download of the same tree succeeds and writes
        // note.txt.
        assertTrue(new File(root, "sub/note.txt").delete());
        assertTrue(docs.download().getResult());
        assertTrue(new File(root, "sub/note.txt").isFile());
        // Downloading a remote directory that does not exist reports false.
        assertFalse(fmp.getFile().remotePath("/nothing").mount("docs").isDirectory(true).localPath(root.getPath()).build().download().getResult());
        // keep.txt sits next to the "tree" target in the "above" folder. This checks that
        // deleteLocal removes only the tree and not its siblings.
        File keep = local(folder.newFolder("above").getName() + "/keep.txt", "keep");
        File tree = new File(keep.getParentFile(), "tree");
        FMPFile sub = fmp.getFile().remotePath("/sub").mount("docs").isDirectory(true).localPath(tree.getPath()).build();
        assertTrue(sub.download().getResult());
        File note = new File(tree, "note.txt");
        assertTrue(note.isFile());
        // Listed entries get local paths under the directory's localPath, here tree/note.txt.
        assertEquals(note.getPath(), sub.ls().getResult().get(0).getLocalPath());
        assertTrue(sub.deleteLocal().getResult());
        assertFalse(tree.exists());
        assertTrue(keep.exists());

        // No localPath is set, so this object is only used for remote calls.
        FMPFile readme = fmp.getFile().remotePath("/readme.txt").mount("docs").build();
        assertTrue(readme.isExist().getResult());
        // 15 is the byte length of "Read me first.\n".
        assertEquals(15, readme.loadMeta().getResult().getSize());
        assertFalse(fmp.getFile().remotePath("/none.txt").mount("docs").build().isExist().getResult());
        // Removing the whole mount root remotely must fail, and so must listing a plain file.
        assertFalse(docs.deleteRemote().getSuccess());
        assertFalse(readme.ls().getSuccess());

        File mine = local("mine.txt", "mine");
        FMPFile upload = fmp.getFile().remotePath("/mine.txt").mount("docs").localPath(mine.getPath()).build();
        assertTrue(upload.upload().getResult());
        assertTrue(upload.isExist().getResult());
        assertTrue(upload.deleteRemote().getResult());
        assertFalse(upload.isExist().getResult());
        // deleteLocal removes mine.txt. That is why mine.exists() is false below and the later
        // upload from the same object fails.
        assertTrue(upload.deleteLocal().getResult());
        // A zero-byte local file still uploads and shows up as an existing remote file.
        FMPFile empty = fmp.getFile().remotePath("/empty.txt").mount("docs").localPath(local("empty.txt", "").getPath()).build();
        assertTrue(empty.upload().getResult());
        assertTrue(empty.isExist().getResult());
        assertTrue(empty.deleteRemote().getResult());
        assertFalse(mine.exists());
        assertFalse(upload.upload().getSuccess());
        // Deleting the mirror directory locally removes its whole root folder.
        assertTrue(docs.deleteLocal().getResult());
        assertFalse(root.exists());
    }
}
