/*
 * Saves and restores the kernel's state string and single key/value parameters in a preference
 * table, going through DatabaseAPI with SQL built by PreferenceFromDBHelper. It also exposes core
 * and plugin version strings. Each overload without a database path uses the state's default path.
 * Writes run synchronously through execute(): the table-creation query goes first, then the
 * insert, and the returned flag is the insert's isOk().
 */
package com.syrovia.plugin.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syrovia.plugin.BuildConfig;
import com.syrovia.plugin.helpers.PreferenceFromDBHelper;
import com.syrovia.plugin.kernel.Kernel;
import com.syrovia.plugin.models.BaseStatus;

import java.util.concurrent.ExecutorService;

/**
 * HyperHive > Preferences
 */

public class StateAPI extends HyperHiveAPIScope {
    private final DatabaseAPI databaseAPI;

    StateAPI(
            @NonNull HyperHiveState state,
            @NonNull Kernel kernel,
            @NonNull Context applicationContext,
            @NonNull Util util,
            @NonNull ExecutorService executorService,
            @NonNull DatabaseAPI databaseAPI) {
        super(state, kernel, applicationContext, util, executorService);
        this.databaseAPI = databaseAPI;
    }

    public boolean saveStateToDB() {
        return saveStateToDB(state.getDbPathDefault());
    }

    public boolean saveStateToDB(String dbPath) {
        String query = PreferenceFromDBHelper.createPreferenceTable();
        // The create result is ignored; only the insert below decides the return value.
        databaseAPI.query(dbPath, query, BaseStatus.class).execute();
        // This local shadows the state field, so from here on state is the kernel's state string,
        // not HyperHiveState.
        String state = getStateKernel();
        query = PreferenceFromDBHelper.insertState(state);
        BaseStatus baseStatus = databaseAPI.query(dbPath, query, BaseStatus.class).execute();
        return baseStatus.isOk();
    }

    public boolean saveParamToDB(String key, String value) {
        return saveParamToDB(state.getDbPathDefault(), key, value);
    }

    public boolean saveParamToDB(String dbPath, String key, String value) {
        String query = PreferenceFromDBHelper.createPreferenceTable();
        databaseAPI.query(dbPath, query, BaseStatus.class).execute();
        query = PreferenceFromDBHelper.insertParam(key, value);
        BaseStatus baseStatus = databaseAPI.query(dbPath, query, BaseStatus.class).execute();
        return baseStatus.isOk();
    }

    public String getParamFromDB(String key) {
        return getParamFromDB(state.getDbPathDefault(), key);
    }

    public String getParamFromDB(String dbPath, String key) {
        String query = PreferenceFromDBHelper.readParam(key);
        PreferenceFromDBHelper.PreferenceStatusRaw status = databaseAPI.query(dbPath, query, PreferenceFromDBHelper.PreferenceStatusRaw.class).execute();
        // Returns null when the query fails or finds no row. With several rows, only the first
        // PREF_VALUE is used.
        if (status.isOk()
                && status.result != null
                && status.result.database != null
                && !status.result.database.records.isEmpty()) {
            return status.result.database.records.get(0).PREF_VALUE;
        }

        return null;
    }

    public boolean restoreStateFromDb() {
        return restoreStateFromDb(state.getDbPathDefault());
    }

    public boolean restoreStateFromDb(String dbPath) {
        String query = PreferenceFromDBHelper.readState();
        PreferenceFromDBHelper.PreferenceStatusRaw status = databaseAPI.query(dbPath, query, PreferenceFromDBHelper.PreferenceStatusRaw.class).execute();
        if (status.isOk()
                && status.result != null
                && status.result.database != null
                && !status.result.database.records.isEmpty()) {
            String state = status.result.database.records.get(0).PREF_VALUE;
            // A null or empty stored value counts as nothing to restore and is not passed to the
            // kernel.
            if (state == null || state.isEmpty()) {
                return false;
            }
            // Returns the kernel's own success flag for applying the state.
            return setStateKernel(status.result.database.records.get(0).PREF_VALUE);
        }

        return false;
    }

    protected String getStateKernel() {
        return kernel.v6State();
    }

    protected boolean setStateKernel(String state) {
        return kernel.v6SetState(state);
    }

    public String getVersionCoreAPI(int depth) {
        // Any depth below 1 becomes 4. For example, 0 or -2 both ask the kernel for depth 4, while
        // 2 is passed unchanged.
        if (depth < 1) {
            depth = 4;
        }
        return kernel.getCoreVersion(depth);
    }

    public String getVersionPlugin() {
        // Comes from this plugin's build configuration, separate from the kernel version above.
        return BuildConfig.VERSION_NAME;
    }
}
