/*
 * Mutable holder for request data, headers, retry settings and file name, with setters that return
 * this for chaining; RequestCallParams copies all five fields from it.
 */
package com.syrovia.plugin.api.callparams;

import java.util.Map;

public class WebCallParams {
    private String data = "";
    /**
     * Null until setHeaders is called; the map is passed on by reference, not copied.
     */
    private Map<String, String> headers;
    /**
     * retryCount and retryIntervalSec start at 0, and a non-null instance passes them on unchanged
     * instead of the state defaults.
     */
    private int retryCount;
    private int retryIntervalSec;
    private String fileName = "";

    public WebCallParams setData(String data) {
        this.data = data;
        return this;
    }

    public WebCallParams setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public WebCallParams setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public WebCallParams setRetryIntervalSec(int retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
        return this;
    }

    public WebCallParams setFileName(String fileName) {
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
