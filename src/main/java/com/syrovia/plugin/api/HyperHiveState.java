/*
 * Collects connection, project and storage settings through chained setters and turns them into a
 * HyperHive bound to the native kernel. The log and base URLs are derived from the host, API
 * version and slugs whenever the host is set, and again at build time. buildHyperHive also fills
 * in a default database path from the environment slug and passes any custom Gson to GsonFabric.
 * It then constructs HyperHive with this same state object, which HyperHiveCall later reads for
 * its default handler.
 */
package com.syrovia.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.syrovia.plugin.helpers.GsonFabric;
import com.syrovia.plugin.kernel.KernelNative;

import java.io.File;

public class HyperHiveState {

    private Context appContext;
    private String logsUrl;
    private String baseUrlV6;


    private String hostWithSchema; // example scheme://host:port
    private String apiVersion;
    private String environmentSlug; // example target
    private String projectSlug; // example projectDemo
    private String versionProject;
    private String deviceId;
    private String dbPathDefault;
    private String serviceDbPath;
    /**
     * Defaults that apply when callers set nothing: SSL checks on, and 10 retries at 10-second
     * intervals, which LoggingAPI passes to the core's log sync.
     */
    private boolean sslChecks = true;
    private int defaultRetryCount = 10;
    private int defaultRetryIntervalSec = 10;
    /**
     * Each HyperHiveCall built with this state copies the handler when it is constructed, so
     * changing it later affects only calls created afterwards.
     */
    private Handler handler;

    // Gson how pack date with parcel
    private Gson gsonForParcelPacker = null;

    public HyperHiveState(Context appContext) {
        // ANDROID_ID is read from the system settings once, at construction; validateAll rejects a
        // null result.
        this.deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.appContext = appContext;
    }

    public HyperHiveState setHostWithSchema(@NonNull String hostWithSchema) {
        this.hostWithSchema = hostWithSchema;
        // URLs are rebuilt here even though other fields may still be unset, and string
        // concatenation writes those as the text null; buildHyperHive rebuilds them after all
        // setters have run.
        updateBaseUrls();
        return this;
    }

    public HyperHiveState setApiVersion(@NonNull VersionAPI apiVersion) {
        // Only the enum's version string is kept; it goes into the log URL.
        this.apiVersion = apiVersion.version;
        return this;
    }

    public HyperHiveState setEnvironmentSlug(@NonNull String environmentSlug) {
        this.environmentSlug = environmentSlug;
        return this;
    }

    public HyperHiveState setProjectSlug(@NonNull String projectSlug) {
        this.projectSlug = projectSlug;
        return this;
    }

    public HyperHiveState setVersionProject(@NonNull String versionProject) {
        this.versionProject = versionProject;
        return this;
    }

    public HyperHiveState setDbPathDefault(String dbPathDefault) {
        this.dbPathDefault = dbPathDefault;
        return this;
    }

    public HyperHiveState setSslChecks(boolean sslChecks) {
        this.sslChecks = sslChecks;
        return this;
    }

    public HyperHiveState setDefaultRetryCount(int defaultRetryCount) {
        this.defaultRetryCount = defaultRetryCount;
        return this;
    }

    public HyperHiveState setDefaultRetryIntervalSec(int defaultRetryIntervalSec) {
        this.defaultRetryIntervalSec = defaultRetryIntervalSec;
        return this;
    }

    public HyperHiveState setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    //Api
    @NonNull
    public String getBaseUrlV6() {
        return baseUrlV6;
    }

    //Logging
    @NonNull
    public String getLogsUrl() {
        return logsUrl;
    }

    //Hive
    @NonNull
    public String getHostWithSchema() {
        return hostWithSchema;
    }

    @NonNull
    public String getApiVersion() {
        return apiVersion;
    }

    @NonNull
    public String getEnvironmentSlug() {
        return environmentSlug;
    }

    @NonNull
    public String getProjectSlug() {
        return projectSlug;
    }

    @NonNull
    public String getVersionProject() {
        return versionProject;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }


    public String getDbPathDefault() {
        return dbPathDefault;
    }

    public boolean getSslChecks() {
        return sslChecks;
    }

    public int getDefaultRetryCount() {
        return defaultRetryCount;
    }

    public int getDefaultRetryIntervalSec() {
        return defaultRetryIntervalSec;
    }

    public Handler getHandler() {
        return handler;
    }

    public Gson getGsonForParcelPacker() {
        return gsonForParcelPacker;
    }

    public HyperHiveState setGsonForParcelPacker(Gson gsonForParcelPacker) {
        this.gsonForParcelPacker = gsonForParcelPacker;
        return this;
    }

    public HyperHive buildHyperHive() {
        // Recomputed so the URLs reflect every setter called after setHostWithSchema.
        updateBaseUrls();
        if (dbPathDefault == null) {
            setDefaultDbPath();
        }
        if (serviceDbPath == null) {
            // The service database shares the default path unless it was already set.
            serviceDbPath = dbPathDefault;
        }
        if (gsonForParcelPacker != null) {
            // Installed in the static GsonFabric, so it applies beyond this HyperHive; a null
            // leaves GsonFabric untouched.
            GsonFabric.setGsonForParcelPacker(gsonForParcelPacker);
        }
        return new HyperHive(this, KernelNative.getInstance(), appContext);
    }

    void checkAndCreateDBFolder() {
        // Builds the databases directory path from the package name; mkdirs also creates missing
        // parents and is skipped when the folder already exists.
        String dirName = "/data/data/" + appContext.getPackageName() + "/databases";
        File folder = new File(dirName);

        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    private void setDefaultDbPath(){
        checkAndCreateDBFolder();
        // For environmentSlug target, the file is target.sqlite inside the app's database
        // directory.
        String dbName = environmentSlug + ".sqlite";
        this.dbPathDefault = appContext.getDatabasePath(dbName).getPath();
    }


    /**
     * Checks the required fields in a fixed order and throws IllegalArgumentException naming the
     * first missing one; dbPathDefault, handler and the retry settings are not checked.
     */
    public void validateAll() {
        if (hostWithSchema == null) throw new IllegalArgumentException("hostWithSchema required.");
        if (apiVersion == null) throw new IllegalArgumentException("apiVersion required.");
        if (environmentSlug == null)
            throw new IllegalArgumentException("environmentSlug required.");
        if (projectSlug == null) throw new IllegalArgumentException("projectSlug required.");
        if (versionProject == null) throw new IllegalArgumentException("versionProject required.");
        if (deviceId == null) throw new IllegalArgumentException("deviceId required.");
    }

    private void
    updateBaseUrls() {
        logsUrl = hostWithSchema + "/api/" + apiVersion + "/log/" + environmentSlug + "/" + projectSlug + "/" + versionProject + "/";
        baseUrlV6 = hostWithSchema + "/";
    }
}
