/*
 * Mutable holder for request data, headers, retry settings, file name and an args map, set through
 * chainable setters; RequestCallParams copies all six fields from it.
 */
package com.syrovia.plugin.api.callparams;

import java.util.Map;

public class TableCallParams {
    private String data = "";
    private Map<String, String> headers;
    /**
     * Both retry values default to 0 and are copied unchanged, so leaving them unset means 0, not
     * the state defaults.
     */
    private int retryCount;
    private int retryIntervalSec;
    private String fileName = "";
    /**
     * This is the only source type whose args reach RequestCallParams; like headers, it is null by
     * default.
     */
    private Map<String, String> args;

    public TableCallParams setData(String data) {
        this.data = data;
        return this;
    }

    public TableCallParams setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public TableCallParams setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public TableCallParams setRetryIntervalSec(int retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
        return this;
    }

    public TableCallParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public TableCallParams setArgs(Map<String, String> args) {
        this.args = args;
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

    public Map<String, String> getArgs() {
        return args;
    }
}
