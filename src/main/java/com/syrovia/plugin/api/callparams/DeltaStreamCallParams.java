/*
 * Mutable holder for the settings of a delta stream request: data, database path, headers, retry
 * settings, file name and a cache flag, all set through chainable setters. An instance can be
 * seeded from a StreamCallParams, and RequestCallParams.createDeltaStreamCallParams also produces
 * one.
 */
package com.syrovia.plugin.api.callparams;

import java.util.Map;

public class DeltaStreamCallParams {

    private String data = "";
    private String dataBasePath = "";
    private Map<String, String> headers;
    private int retryCount;
    private int retryIntervalSec;
    private String fileName = "";
    /**
     * Defaults to false; neither the StreamCallParams constructor nor createDeltaStreamCallParams
     * sets it, so only setWithCache turns it on.
     */
    private boolean withCache;

    public DeltaStreamCallParams() {
    }

    /**
     * Copies all five fields a StreamCallParams has, while data and withCache keep their defaults;
     * a null argument leaves an all-default instance, the same as the no-argument constructor.
     */
    public DeltaStreamCallParams(StreamCallParams streamCallParams) {
        if (streamCallParams == null)
            return;
        this.dataBasePath = streamCallParams.getDataBasePath();
        // The headers map is shared by reference, so later changes to it show in both objects.
        this.headers = streamCallParams.getHeaders();
        this.retryCount = streamCallParams.getRetryCount();
        this.retryIntervalSec = streamCallParams.getRetryIntervalSec();
        this.fileName = streamCallParams.getFileName();
    }

    public DeltaStreamCallParams setData(String data) {
        this.data = data;
        return this;
    }

    public DeltaStreamCallParams setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public DeltaStreamCallParams setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public DeltaStreamCallParams setRetryIntervalSec(int retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
        return this;
    }

    public DeltaStreamCallParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DeltaStreamCallParams setDataBasePath(String dataBasePath) {
        this.dataBasePath = dataBasePath;
        return this;
    }

    public DeltaStreamCallParams setWithCache(boolean withCache) {
        this.withCache = withCache;
        return this;
    }

    public boolean isWithCache() {
        return withCache;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getDataBasePath() {
        return dataBasePath;
    }

    public int getRetryIntervalSec() {
        return retryIntervalSec;
    }
}
