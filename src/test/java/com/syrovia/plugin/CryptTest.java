/*
 * Round-trips bytes through encryption: fileEncrypt and fileDecrypt on filesApi with paths or byte
 * arrays as input and output, fileCheckKey, and the same operations on FMPFile. A key other than
 * the one used to encrypt fails the key check and each decryption tried.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.contract.FMPFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CryptTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the word secret, so the test can check that the sealed file no longer contains it.
     */
    private static final byte[] PLAIN = "secret payload".getBytes(StandardCharsets.UTF_8);

    @Test
    public void encryptThenDecryptGivesTheBytesBack() throws Exception {
        HyperHive hive = TestHive.build();
        File plain = folder.newFile("plain.bin");
        Files.write(plain.toPath(), PLAIN);
        File sealed = new File(folder.getRoot(), "sealed.bin");
        File opened = new File(folder.getRoot(), "opened.bin");

        assertTrue(hive.filesApi.fileEncrypt(plain.getPath(), sealed.getPath(), "k").execute());
        // The sealed bytes, read as UTF-8, must not contain the plaintext word.
        assertFalse(new String(Files.readAllBytes(sealed.toPath()), StandardCharsets.UTF_8).contains("secret"));
        assertTrue(hive.filesApi.fileDecrypt(sealed.getPath(), opened.getPath(), "k").execute());
        assertArrayEquals(PLAIN, Files.readAllBytes(opened.toPath()));
        assertTrue(hive.filesApi.fileCheckKey(sealed.getPath(), "k").execute());
        assertFalse(hive.filesApi.fileCheckKey(sealed.getPath(), "wrong").execute());
        // With a wrong key, file-to-file decryption answers false and path-to-bytes decryption
        // answers an empty array.
        assertFalse(hive.filesApi.fileDecrypt(sealed.getPath(), opened.getPath(), "wrong").execute());
        assertEquals(0, hive.filesApi.fileDecrypt(sealed.getPath(), "wrong").execute().length);

        byte[] bytes = hive.filesApi.fileEncrypt(PLAIN, "k").execute();
        assertArrayEquals(PLAIN, hive.filesApi.fileDecrypt(bytes, "k").execute());
        // Path in and bytes out, then bytes in and bytes out.
        assertArrayEquals(PLAIN, hive.filesApi.fileDecrypt(hive.filesApi.fileEncrypt(plain.getPath(), "k").execute(), "k").execute());
        // Bytes in and file out under a second key, then the file's bytes in and a file out with
        // that key.
        assertTrue(hive.filesApi.fileEncrypt(PLAIN, sealed.getPath(), "k2").execute());
        assertTrue(hive.filesApi.fileDecrypt(Files.readAllBytes(sealed.toPath()), opened.getPath(), "k2").execute());
        assertArrayEquals(PLAIN, Files.readAllBytes(opened.toPath()));
    }

    @Test
    public void fmpFileEncryptsAndDecryptsItsLocalFile() throws Exception {
        FMPFactory fmp = new FMPFactory(TestHive.build());
        File plain = folder.newFile("plain.txt");
        Files.write(plain.toPath(), PLAIN);
        File sealed = new File(folder.getRoot(), "sealed.txt");
        FMPFile file = fmp.getFile().localPath(plain.getPath()).key("fmp key").build();
        assertTrue(file.encryptToFile(sealed.getPath()).getResult());
        assertTrue(file.encryptToByte().getSuccess());

        // copy keeps the key and only the local path changes, so the sealed file is read with the
        // key that sealed it.
        FMPFile sealedFile = file.copy().localPath(sealed.getPath()).build();
        assertTrue(sealedFile.checkKey().getResult());
        assertArrayEquals(PLAIN, sealedFile.decryptToByte().getResult());
        File opened = new File(folder.getRoot(), "opened.txt");
        assertTrue(sealedFile.decryptToFile(opened.getPath()).getResult());
        assertArrayEquals(PLAIN, Files.readAllBytes(opened.toPath()));

        // With another key, checkKey answers false, byte decryption is not a success and file
        // decryption answers false.
        FMPFile wrongKey = sealedFile.copy().key("other").build();
        assertFalse(wrongKey.checkKey().getResult());
        assertFalse(wrongKey.decryptToByte().getSuccess());
        assertFalse(wrongKey.decryptToFile(opened.getPath()).getResult());
    }
}
