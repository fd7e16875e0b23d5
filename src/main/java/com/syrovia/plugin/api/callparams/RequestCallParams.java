/*
 * Unified request settings built either from one of the narrower call-params types or from a raw
 * request string, with gaps filled from HyperHiveState. Each converting constructor copies the
 * source's fields or, when the source is null, takes the retry count and interval from the state,
 * and for CRUD also the database path. The two create methods turn these settings into stream
 * params and substitute a default database path when none is set.
 */
package com.syrovia.plugin.api.callparams;

import androidx.annotation.NonNull;

import com.syrovia.plugin.api.HyperHiveState;

import java.util.Map;

public class RequestCallParams {

    private String data = "";
    private Map<String, String> headers;
    private String dataBasePath = "";
    private int retryCount;
    private int retryIntervalSec;
    private String fileName = "";
    /**
     * Only the TableCallParams constructor and setArgs fill this field; otherwise it stays null.
     */
    private Map<String, String> args;
    /**
     * No constructor sets this field; it stays empty unless setTransactionID is called.
     */
    private String transactionID = "";

    public RequestCallParams(HyperHiveState hyperHiveState) {
        this.retryCount = hyperHiveState.getDefaultRetryCount();
        this.retryIntervalSec = hyperHiveState.getDefaultRetryIntervalSec();
    }

    /**
     * Leaves both retry values at 0 and the database path empty; nothing is taken from state.
     */
    public RequestCallParams() {
    }

    /**
     * hyperHiveState is read only when webCallParams is null; a non-null source is copied as is,
     * so a retryCount of 0 stays 0, and the database path stays empty.
     */
    public RequestCallParams(WebCallParams webCallParams, HyperHiveState hyperHiveState) {
        if (webCallParams == null) {
            this.retryCount = hyperHiveState.getDefaultRetryCount();
            this.retryIntervalSec = hyperHiveState.getDefaultRetryIntervalSec();
            return;
        }
        data = webCallParams.getData();
        headers = webCallParams.getHeaders();
        retryCount = webCallParams.getRetryCount();
        retryIntervalSec = webCallParams.getRetryIntervalSec();
        fileName = webCallParams.getFileName();
    }

    public RequestCallParams(TableCallParams tableCallParams, HyperHiveState hyperHiveState) {
        if (tableCallParams == null) {
            this.retryCount = hyperHiveState.getDefaultRetryCount();
            this.retryIntervalSec = hyperHiveState.getDefaultRetryIntervalSec();
            return;
        }
        data = tableCallParams.getData();
        headers = tableCallParams.getHeaders();
        retryCount = tableCallParams.getRetryCount();
        retryIntervalSec = tableCallParams.getRetryIntervalSec();
        fileName = tableCallParams.getFileName();
        args = tableCallParams.getArgs();
    }

    /**
     * Follows the same rules as the WebCallParams constructor; args stays null and the database
     * path stays empty.
     */
    public RequestCallParams(DeltaCallParams deltaCallParams, HyperHiveState hyperHiveState) {
        if (deltaCallParams == null) {
            this.retryCount = hyperHiveState.getDefaultRetryCount();
            this.retryIntervalSec = hyperHiveState.getDefaultRetryIntervalSec();
            return;
        }
        data = deltaCallParams.getData();
        headers = deltaCallParams.getHeaders();
        retryCount = deltaCallParams.getRetryCount();
        retryIntervalSec = deltaCallParams.getRetryIntervalSec();
        fileName = deltaCallParams.getFileName();
    }

    /**
     * The only conversion that fills the database path. For example, a CrudCallParams with path ""
     * and retryCount 3 yields the state's default path with retryCount 3, while a null one yields
     * the default path and the state's retry defaults.
     */
    public RequestCallParams(CrudCallParams crudCallParams, HyperHiveState hyperHiveState) {
        if (crudCallParams == null) {
            this.dataBasePath = hyperHiveState.getDbPathDefault();
            this.retryCount = hyperHiveState.getDefaultRetryCount();
            this.retryIntervalSec = hyperHiveState.getDefaultRetryIntervalSec();
            return;
        }
        dataBasePath = crudCallParams.getDataBasePath();
        headers = crudCallParams.getHeaders();
        retryCount = crudCallParams.getRetryCount();
        retryIntervalSec = crudCallParams.getRetryIntervalSec();
        fileName = crudCallParams.getFileName();
        // Throws NullPointerException if the source's path was set to null, since isEmpty is
        // called on it.
        if (dataBasePath.isEmpty()) {
            dataBasePath = hyperHiveState.getDbPathDefault();
        }
    }

    /**
     * Wraps a raw request string with the default database path; the retry values stay 0 here
     * instead of taking the state defaults.
     */
    public RequestCallParams(String request, HyperHiveState state) {
        data = request;
        dataBasePath = state.getDbPathDefault();
    }

    public RequestCallParams setData(String data) {
        this.data = data;
        return this;
    }

    public RequestCallParams setDataBasePath(String dataBasePath) {
        this.dataBasePath = dataBasePath;
        return this;
    }

    public RequestCallParams setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public RequestCallParams setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public RequestCallParams setRetryIntervalSec(int retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
        return this;
    }

    public RequestCallParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public RequestCallParams setArgs(Map<String, String> args) {
        this.args = args;
        return this;
    }

    public RequestCallParams setTransactionID(String transactionID) {
        this.transactionID = transactionID;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getData() {
        return data;
    }

    public String getDataBasePath() {
        return dataBasePath;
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

    public String getTransactionID() {
        return transactionID;
    }

    /**
     * Copies every field except data, args and transactionID, and withCache is left false. For
     * example, an empty dataBasePath with defaultDbPath "main" gives a result path of "main".
     */
    public DeltaStreamCallParams createDeltaStreamCallParams(@NonNull String defaultDbPath) {
        DeltaStreamCallParams result = new DeltaStreamCallParams();
        result.setDataBasePath(dataBasePath.isEmpty() ? defaultDbPath : dataBasePath);
        result.setHeaders(headers);
        result.setRetryCount(retryCount);
        result.setRetryIntervalSec(retryIntervalSec);
        result.setFileName(fileName);
        return result;
    }

    /**
     * Same as createDeltaStreamCallParams, except that data is carried over too.
     */
    public TableStreamCallParams createTableStreamCallParams(@NonNull String defaultDbPath) {
        TableStreamCallParams result = new TableStreamCallParams();
        result.setData(data);
        result.setDataBasePath(dataBasePath.isEmpty() ? defaultDbPath : dataBasePath);
        result.setHeaders(headers);
        result.setRetryCount(retryCount);
        result.setRetryIntervalSec(retryIntervalSec);
        result.setFileName(fileName);
        return result;
    }
}
