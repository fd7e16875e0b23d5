package com.syrovia.plugin.example;

import android.content.Context;
import android.provider.Settings;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.api.HyperHiveState;
import com.syrovia.plugin.api.VersionAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part, run under Robolectric against the stand-in of stubs/: sign in, fetch the resource
 * scheme, open the default base, stream a resource into it and query it. README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        HyperHive hive = new HyperHiveState(context)
                .setHostWithSchema("https://localhost:8443")
                .setApiVersion(VersionAPI.V_1)
                .setEnvironmentSlug("example")
                .setProjectSlug("shop")
                .setVersionProject("1.0")
                .buildHyperHive();

        System.out.println("sign in:  " + hive.authAPI.auth("demo", "demo123", false).execute().raw);
        System.out.println("scheme:   " + hive.authAPI.resources().execute());
        System.out.println("open:     " + hive.databaseAPI.openDefaultBase("example key"));
        System.out.println("stream:   " + hive.requestAPI.tableStream("orders").execute());
        System.out.println("query:    " + hive.databaseAPI.query("SELECT title, price FROM orders_items WHERE city = 'Oslo'").execute());
        hive.databaseAPI.closeDefaultBase();
    }
}
