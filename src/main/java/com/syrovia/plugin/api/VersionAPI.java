package com.syrovia.plugin.api;

/**
 * Server API versions; version is the text used in URLs and handed to the core.
 */
public enum VersionAPI {
    V_1("v1");

    public final String version;

    VersionAPI(String version) {
        this.version = version;
    }
}
