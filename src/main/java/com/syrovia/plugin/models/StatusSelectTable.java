package com.syrovia.plugin.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An answer of a local SELECT: result.database.records, one T a row. Subclass it with the row
 * type, so Gson knows T.
 */
public class StatusSelectTable<T> extends BaseStatus {
    @SerializedName("result")
    @Expose
    public Result<T> result;

    public static class Result<T> {
        @SerializedName("database")
        @Expose
        public Database<T> database;
    }

    public static class Database<T> {
        @SerializedName("records")
        @Expose
        public List<T> records;
    }
}
