/*
 * Holds the shared status part of a Gson-parsed answer: request status, HTTP status, error list
 * and retry count, plus the untouched raw text.
 */
package com.syrovia.plugin.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseStatus {
    @SerializedName("status")
    @Expose
    public StatusRequest status;

    @SerializedName("http")
    @Expose
    public HttpStatus httpStatus;
    @SerializedName("errors")
    @Expose
    public List<Error> errors;
    @SerializedName("retryCount")
    @Expose
    public Integer retryCount;
    /**
     * The answer's text as the core gave it; Util sets it when it parses, Gson leaves it out.
     */
    public transient String raw;

    @Override
    public String toString() {
        return "BaseStatusV08{" +
                "status=" + status +
                ", httpStatus=" + httpStatus +
                ", errors=" + errors +
                ", retryCount=" + retryCount +
                '}';
    }

    /**
     * Copies status, HTTP status and retry count only; errors and raw keep their current values.
     */
    public void setBaseStatus(BaseStatus baseStatus) {
        this.status = baseStatus.status;
        this.httpStatus = baseStatus.httpStatus;
        this.retryCount = baseStatus.retryCount;
    }

    /**
     * Returns false when status is null or anything other than OK.
     */
    public boolean isOk() {
        return status != null && status == StatusRequest.OK;
    }
}
