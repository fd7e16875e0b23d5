/*
 * Shared setup for the Robolectric tests. A static block runs once per class loader: it copies the
 * server folder into a new temporary directory and points ShadowKernelNative at the copy through
 * its system property, so tests that write files leave the originals untouched. state() builds a
 * HyperHiveState on Robolectric's application context with a fixed host, API version, environment,
 * project and project version. build() and signedIn() derive from that state.
 */
package com.syrovia.plugin;

import android.content.Context;
import android.provider.Settings;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.api.HyperHiveState;
import com.syrovia.plugin.api.VersionAPI;
import com.syrovia.plugin.kernel.KernelNative;
import com.syrovia.plugin.stubs.ShadowKernelNative;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Builds a HyperHive as an app does, on Robolectric's Context, against a copy of the stand-in's
 * server folder, so tests may change its files.
 */
public final class TestHive {
    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    static {
        try {
            // A relative path, so it is resolved against the working directory the tests run from.
            Path from = new File("stubs/server").toPath();
            Path to = Files.createTempDirectory("hhive-server");
            try (Stream<Path> paths = Files.walk(from)) {
                // Files.walk lists each folder before its contents, so directories are created in
                // the copy before the files in them; the root maps onto the directory just
                // created, which REPLACE_EXISTING allows.
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // Set before any hive is built, so the server data is read from the copy.
            System.setProperty(ShadowKernelNative.SERVER_PROPERTY, to.toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private TestHive() {
    }

    public static HyperHiveState state() {
        Context context = RuntimeEnvironment.getApplication();
        // Gives the secure settings a fixed ANDROID_ID, so any code reading the device id sees the
        // same value on each run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        return new HyperHiveState(context)
                .setHostWithSchema("https://localhost:8443")
                .setApiVersion(VersionAPI.V_1)
                .setEnvironmentSlug("test")
                .setProjectSlug("demo")
                .setVersionProject("1.0");
    }

    public static HyperHive build() {
        return state().buildHyperHive();
    }

    /** A HyperHive whose user is signed in. */
    public static HyperHive signedIn() {
        HyperHive hive = build();
        // A failed sign-in throws here, so a test stops at setup instead of failing later on an
        // unrelated assertion.
        if (!hive.authAPI.auth(USER, PASSWORD, false).execute().isOk()) throw new IllegalStateException("auth failed");
        return hive;
    }

    /** The default base path that buildHyperHive gives the state above. */
    public static String defaultPath() {
        return RuntimeEnvironment.getApplication().getDatabasePath("test.sqlite").getPath();
    }

    public static ShadowKernelNative kernel() {
        // Shadow.extract returns the shadow instance behind the KernelNative singleton, so tests
        // can inspect its state, such as the logs it received or the SSL flag.
        return Shadow.extract(KernelNative.getInstance());
    }
}
