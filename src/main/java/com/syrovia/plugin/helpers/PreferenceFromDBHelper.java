package com.syrovia.plugin.helpers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syrovia.plugin.models.StatusSelectTable;

/**
 * SQL for StateAPI's key-value table. DatabaseAPI.query takes SQL text only, so values are written
 * as escaped SQL literals. The core's saved state is kept under a key of its own.
 */
public class PreferenceFromDBHelper {
    private static final String TABLE = "HHIVE_PREFERENCES";
    private static final String STATE_KEY = "HHIVE_KERNEL_STATE";

    public static String createPreferenceTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (PREF_KEY TEXT PRIMARY KEY, PREF_VALUE TEXT)";
    }

    public static String insertState(String state) {
        return insertParam(STATE_KEY, state);
    }

    public static String insertParam(String key, String value) {
        return "INSERT OR REPLACE INTO " + TABLE + " (PREF_KEY, PREF_VALUE) VALUES (" + literal(key) + ", " + literal(value) + ")";
    }

    public static String readParam(String key) {
        return "SELECT PREF_VALUE FROM " + TABLE + " WHERE PREF_KEY = " + literal(key);
    }

    public static String readState() {
        return readParam(STATE_KEY);
    }

    /**
     * A quoted SQL string with each quote doubled, or NULL.
     */
    private static String literal(String value) {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    public static class PreferenceStatusRaw extends StatusSelectTable<PreferenceStatusRaw.Record> {
        public static class Record {
            @SerializedName("PREF_VALUE")
            @Expose
            public String PREF_VALUE;
        }
    }
}
