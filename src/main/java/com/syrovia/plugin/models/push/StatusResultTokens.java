/*
 * Gson binds the answer's result.raw array into Result.raw, turning each element's "token" key
 * into one Token. The status fields come from BaseStatus. A missing result object leaves the field
 * null.
 */
package com.syrovia.plugin.models.push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syrovia.plugin.models.BaseStatus;

import java.util.List;

/**
 * The push tokens of this device: result.raw, one {"token"} each.
 */
public class StatusResultTokens extends BaseStatus {
    @SerializedName("result")
    @Expose
    public Result result;

    public static class Result {
        @SerializedName("raw")
        @Expose
        public List<Token> raw;
    }

    public static class Token {
        @SerializedName("token")
        @Expose
        public String token;
    }
}
