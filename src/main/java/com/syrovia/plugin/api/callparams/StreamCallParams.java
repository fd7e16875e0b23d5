/*
 * Mutable holder for a database path, headers, retry settings and file name; a
 * DeltaStreamCallParams can be built from it and copies all five fields.
 */
package com.syrovia.plugin.api.callparams;

import java.util.Map;

public class StreamCallParams {
    /**
     * Empty by default, and copied as is by the DeltaStreamCallParams constructor, which does not
     * substitute any default path.
     */
    private String dataBasePath = "";
    private Map<String, String> headers;
    private int retryCount;
    private int retryIntervalSec;
    private String fileName = "";

    public StreamCallParams setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public StreamCallParams setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public StreamCallParams setRetryIntervalSec(int retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
        return this;
    }

    public StreamCallParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it ends a setter chain.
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
