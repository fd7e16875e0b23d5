package com.syrovia.plugin.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * An answer whose result.raw is a map of names to values.
 */
public class StatusRawDataMap<T> extends BaseStatus {
    @SerializedName("result")
    @Expose
    public Result<T> result;

    public static class Result<T> {
        @SerializedName("raw")
        @Expose
        public Map<String, T> raw;
    }
}
