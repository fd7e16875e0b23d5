/*
 * Chainable settings for a table stream. Each setter returns this, so calls can be strung
 * together. The second constructor hands its argument to the DeltaStreamCallParams constructor
 * before the two fields here are set.
 */
package com.syrovia.plugin.api.callparams;

import java.util.Map;

/**
 * Settings for table streaming: those of a delta stream plus a transaction id and args.
 */
public class TableStreamCallParams extends DeltaStreamCallParams {
    /**
     * Starts as an empty string rather than null, so getTransactionID never returns null unless
     * null is set explicitly.
     */
    private String transactionID = "";
    /**
     * Stays null until setArgs is called. setArgs stores the caller's map reference itself, so
     * later changes to that map show through getArgs.
     */
    private Map<String, String> args;

    public TableStreamCallParams() {
    }

    public TableStreamCallParams(StreamCallParams streamCallParams) {
        super(streamCallParams);
    }

    public TableStreamCallParams setTransactionID(String transactionID) {
        this.transactionID = transactionID;
        return this;
    }

    public TableStreamCallParams setArgs(Map<String, String> args) {
        this.args = args;
        return this;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public Map<String, String> getArgs() {
        return args;
    }
}
