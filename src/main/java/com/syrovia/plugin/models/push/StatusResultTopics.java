/*
 * Gson binds the answer's result.raw array into Result.raw, turning each element's "name" key into
 * one Topic. The status fields come from BaseStatus. A missing result object leaves the field
 * null.
 */
package com.syrovia.plugin.models.push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syrovia.plugin.models.BaseStatus;

import java.util.List;

/**
 * The subscribed push topics: result.raw, one {"name"} each.
 */
public class StatusResultTopics extends BaseStatus {
    @SerializedName("result")
    @Expose
    public Result result;

    public static class Result {
        @SerializedName("raw")
        @Expose
        public List<Topic> raw;
    }

    public static class Topic {
        @SerializedName("name")
        @Expose
        public String name;
    }
}
