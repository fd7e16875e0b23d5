/*
 * Mutable holder for a database path, headers, retry settings and file name, filled through
 * setters and read when a RequestCallParams is built from it; an empty dataBasePath is replaced
 * there by the state's default path.
 */
package com.syrovia.plugin.api.callparams;

import java.util.Map;

public class CrudCallParams {
    private String dataBasePath = "";
    private Map<String, String> headers;
    /**
     * Defaults to 0, and when copied into RequestCallParams it is not replaced by the state
     * default, which only happens for a null CrudCallParams.
     */
    private int retryCount;
    private int retryIntervalSec;
    private String fileName = "";

    public CrudCallParams setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public CrudCallParams setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public CrudCallParams setRetryIntervalSec(int retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
        return this;
    }

    public CrudCallParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setDataBasePath(String dataBasePath) {
        this.dataBasePath = dataBasePath;
    }

    public Map<String, String> getHeaders() {
        return headers;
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

    public String getDataBasePath() {
        return dataBasePath;
    }
}
