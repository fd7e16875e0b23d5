/*
 * Mutable holder for request data, headers, retry settings and file name with chainable setters;
 * RequestCallParams copies every field from it and leaves its own database path empty.
 */
package com.syrovia.plugin.api.callparams;

import java.util.Map;

public class DeltaCallParams {
    /**
     * data and fileName start as empty strings, headers as null and both retry values as 0, so an
     * unset field is passed on as that value rather than as a state default.
     */
    private String data = "";
    private Map<String, String> headers;
    private int retryCount;
    private int retryIntervalSec;
    private String fileName = "";

    public DeltaCallParams setData(String data) {
        this.data = data;
        return this;
    }

    public DeltaCallParams setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public DeltaCallParams setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public DeltaCallParams setRetryIntervalSec(int retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
        return this;
    }

    public DeltaCallParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getData() {
        return data;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getRetryIntervalSec() {
        return retryIntervalSec;
    }

    public String getFileName() {
        return fileName;
    }
}
