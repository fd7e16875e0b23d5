/*
 * Turns resource requests, delta streams and table streams into deferred HyperHiveCall objects
 * whose result() calls the matching kernel method with that call's progress listener id. Each
 * public overload either returns the raw response string or parses it into a BaseStatus subtype
 * through Util. Missing parameters fall back to defaults built once in the constructor, and the
 * stream helpers fill an empty database path with the state's default path. Request, retry and
 * typed stream calls report responses whose parsed status is not ok to the RequestErrorListener
 * when one is set.
 */
package com.syrovia.plugin.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syrovia.plugin.api.callparams.DeltaStreamCallParams;
import com.syrovia.plugin.api.callparams.RequestCallParams;
import com.syrovia.plugin.api.callparams.TableCallParams;
import com.syrovia.plugin.api.callparams.TableStreamCallParams;
import com.syrovia.plugin.api.callparams.WebCallParams;
import com.syrovia.plugin.kernel.Kernel;
import com.syrovia.plugin.models.BaseStatus;

import java.util.concurrent.ExecutorService;

/**
 * HyperHive > Requests
 */

public class RequestAPI extends HyperHiveAPIScope {

    /**
     * Used whenever a request or retry gets null params and by web(String) directly; it is also
     * the source of both stream defaults.
     */
    private final RequestCallParams defaultCallParams;
    private DeltaStreamCallParams defaultDeltaStreamCallParams;
    private TableStreamCallParams defaultTableStreamCallParams;
    /**
     * Null by default, and then responses are never parsed for error reporting.
     */
    private RequestErrorListener requestErrorListener;

    RequestAPI(
            @NonNull HyperHiveState state,
            @NonNull Kernel kernel,
            @NonNull Context applicationContext,
            @NonNull Util util,
            @NonNull ExecutorService executorService) {
        super(state, kernel, applicationContext, util, executorService);
        defaultCallParams = new RequestCallParams(state);
        // Stream defaults start from the request defaults and the state's default database path.
        // Every stream call made with null params shares these objects, so the path fix-up in the
        // stream helpers writes into them.
        defaultDeltaStreamCallParams = defaultCallParams.createDeltaStreamCallParams(state.getDbPathDefault());
        defaultTableStreamCallParams = defaultCallParams.createTableStreamCallParams(state.getDbPathDefault());
    }

    //region API request
    public HyperHiveCall<String> request(@NonNull final String resourceName, final RequestCallParams requestCallParams) {
        // Nothing is sent here; the kernel call happens only when the returned call's result()
        // runs, using that call's own progress listener id.
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return request(resourceName, requestCallParams, getIdProgressListener());
            }
        };
    }

    public <T extends BaseStatus> HyperHiveCall<T> request(@NonNull final String resourceName, final RequestCallParams requestCallParams, final Class<T> tClass) {
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String res = request(resourceName, requestCallParams, getIdProgressListener());
                // Parses the raw kernel response into tClass; Util supplies a fallback object when
                // the body does not parse.
                return util.getStatusFromJson(res, tClass);
            }
        };
    }

    /**
     * Shared by both public request overloads: null params mean defaultCallParams, headers and
     * args go to the kernel as JSON strings, and the listener check runs on the raw result before
     * it is returned.
     */
    private String request(String resourceName, RequestCallParams requestCallParams, long progressListenerID) {
        if (requestCallParams == null) {
            requestCallParams = defaultCallParams;
        }
        String result = kernel.v6Request(resourceName, requestCallParams.getTransactionID(), requestCallParams.getData(),
                requestCallParams.getDataBasePath(), util.toJson(requestCallParams.getHeaders()),
                progressListenerID, requestCallParams.getRetryCount(), requestCallParams.getRetryIntervalSec(),
                requestCallParams.getFileName(), util.toJson(requestCallParams.getArgs()));
        checkErrorIfNeeded(result);
        return result;
    }
    //endregion

    //region API request retry
    public HyperHiveCall<String> retryRequest(@NonNull final String resourceName, final RequestCallParams requestCallParams) {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return retryRequest(resourceName, requestCallParams, getIdProgressListener());
            }
        };
    }

    public <T extends BaseStatus> HyperHiveCall<T> retryRequest(@NonNull final String resourceName, final RequestCallParams requestCallParams, final Class<T> tClass) {
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String res = retryRequest(resourceName, requestCallParams, getIdProgressListener());
                return util.getStatusFromJson(res, tClass);
            }
        };
    }

    private String retryRequest(String resourceName, RequestCallParams requestCallParams, long progressListenerID) {
        if (requestCallParams == null) {
            requestCallParams = defaultCallParams;
        }
        // Unlike request, only the transaction id, retry count, retry interval and file name are
        // forwarded. Data, headers, database path and args are not sent with a retry.
        String result = kernel.v6RetryRequest(resourceName, requestCallParams.getTransactionID(), progressListenerID,
                requestCallParams.getRetryCount(), requestCallParams.getRetryIntervalSec(), requestCallParams.getFileName());
        checkErrorIfNeeded(result);
        return result;
    }
    //endregion

    private void checkErrorIfNeeded(String result) {
        // Without a listener, parsing is skipped entirely. The listener gets both the raw response
        // and the parsed status, and it is called only when isOk() is false.
        if (requestErrorListener != null) {
            BaseStatus baseStatus = util.getStatusFromJson(result, BaseStatus.class);
            if (!baseStatus.isOk()) {
                requestErrorListener.onError(result, baseStatus);
            }
        }
    }

    public Call<String> web(String resource) {
        // Uses the shared defaults as they are, without building params from a WebCallParams.
        return request(resource, defaultCallParams);
    }

    public Call<String> web(String resource, WebCallParams webCallParams) {
        // Web params are wrapped into a RequestCallParams with the current state, so web calls
        // take the same kernel path as request().
        RequestCallParams requestCallParams = new RequestCallParams(webCallParams, state);
        return request(resource, requestCallParams);
    }

    public <T extends BaseStatus> Call<T> web(String resource, WebCallParams webCallParams, Class<T> tClass) {
        RequestCallParams requestCallParams = new RequestCallParams(webCallParams, state);
        return request(resource, requestCallParams, tClass);
    }

    public Call<BaseStatus> deltaStream(String resource) {
        // Defaults to no cache. Through the overloads below, this becomes a typed BaseStatus call
        // with the default delta stream params.
        return deltaStream(resource, false);
    }

    public Call<BaseStatus> deltaStream(String resource, boolean withCache) {
        return deltaStream(resource, withCache, null, BaseStatus.class);
    }

    public Call<String> deltaStream(final String resource, final boolean withCache, final DeltaStreamCallParams deltaStreamCallParams) {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                // A null params argument is resolved when the call executes, not when it is built.
                // This raw variant returns the kernel response without running the error listener.
                return getDeltaStream(resource, withCache, deltaStreamCallParams == null ? defaultDeltaStreamCallParams : deltaStreamCallParams, getIdProgressListener());
            }
        };
    }

    public <T extends BaseStatus> Call<T> deltaStream(@NonNull final String resourceName, final boolean withCache, final DeltaStreamCallParams deltaStreamCallParams, final Class<T> tClass) {
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String result = getDeltaStream(resourceName, withCache, deltaStreamCallParams == null ? defaultDeltaStreamCallParams : deltaStreamCallParams, getIdProgressListener());
                // The listener check runs before parsing, so it sees every non-ok response from
                // this typed variant.
                checkErrorIfNeeded(result);
                return util.getStatusFromJson(result, tClass);
            }
        };
    }

    private String getDeltaStream(String resourceName, boolean withCache, DeltaStreamCallParams deltaStreamCallParams, long idProgressListener) {
        // Writes the default path into the params object itself, so a caller's params, or the
        // shared default, keep that path for later calls.
        if (TextUtils.isEmpty(deltaStreamCallParams.getDataBasePath())) {
            deltaStreamCallParams.setDataBasePath(state.getDbPathDefault());
        }
        // The params' transaction id and args are not forwarded here, and the last kernel argument
        // is a literal empty string.
        return kernel.v6DeltaStream(resourceName, withCache, deltaStreamCallParams.getData(),
                deltaStreamCallParams.getDataBasePath(), util.toJson(deltaStreamCallParams.getHeaders()),
                idProgressListener, deltaStreamCallParams.getRetryCount(), deltaStreamCallParams.getRetryIntervalSec(),
                deltaStreamCallParams.getFileName(), "");
    }

    /**
     * The cache flag is taken from the params.
     */
    public <T extends BaseStatus> Call<T> deltaStream(@NonNull String resourceName, @NonNull DeltaStreamCallParams deltaStreamCallParams, Class<T> tClass) {
        // The params must be non-null because isWithCache() is read before the call is built, not
        // when it runs.
        return deltaStream(resourceName, deltaStreamCallParams.isWithCache(), deltaStreamCallParams, tClass);
    }

    public Call<String> tableStream(String resource) {
        // Starts an uncached table stream with the default table stream params. Unlike
        // deltaStream(String), the result stays an unparsed String.
        return tableStream(resource, false);
    }

    public Call<String> tableStream(String resource, boolean withCache) {
        return tableStream(resource, withCache, null);
    }

    public Call<String> tableStream(final String resource, final boolean withCache, final TableStreamCallParams tableStreamCallParams) {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return getTableStream(resource, withCache, tableStreamCallParams == null ? defaultTableStreamCallParams : tableStreamCallParams, getIdProgressListener());
            }
        };
    }

    public <T extends BaseStatus> Call<T> tableStream(final String resource, final boolean withCache, final TableStreamCallParams tableStreamCallParams, final Class<T> tClass) {
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String result = getTableStream(resource, withCache, tableStreamCallParams == null ? defaultTableStreamCallParams : tableStreamCallParams, getIdProgressListener());
                checkErrorIfNeeded(result);
                return util.getStatusFromJson(result, tClass);
            }
        };
    }

    /**
     * The cache flag is taken from the params.
     */
    public <T extends BaseStatus> Call<T> tableStream(@NonNull String resource, @NonNull TableStreamCallParams tableStreamCallParams, Class<T> tClass) {
        return tableStream(resource, tableStreamCallParams.isWithCache(), tableStreamCallParams, tClass);
    }

    private String getTableStream(String resourceName, boolean withCache, TableStreamCallParams tableStreamCallParams, long idProgressListener) {
        // Uses the same path fix-up as the delta stream helper and mutates the params passed in.
        if (TextUtils.isEmpty(tableStreamCallParams.getDataBasePath())) {
            tableStreamCallParams.setDataBasePath(state.getDbPathDefault());
        }
        // Unlike the delta stream, this forwards the transaction id and the args as JSON.
        return kernel.v6TableStream(resourceName, withCache, tableStreamCallParams.getTransactionID(), tableStreamCallParams.getData(),
                tableStreamCallParams.getDataBasePath(), util.toJson(tableStreamCallParams.getHeaders()),
                idProgressListener, tableStreamCallParams.getRetryCount(), tableStreamCallParams.getRetryIntervalSec(),
                tableStreamCallParams.getFileName(), util.toJson(tableStreamCallParams.getArgs()));
    }

    public Call<String> retryTableStream(String resource, final TableStreamCallParams tableStreamCallParams) {
        // Retries without cache by default.
        return retryTableStream(resource, false, tableStreamCallParams);
    }

    public Call<String> retryTableStream(final String resource, final boolean withCache, final TableStreamCallParams tableStreamCallParams) {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return getRetryTableStream(resource, withCache, tableStreamCallParams == null ? defaultTableStreamCallParams : tableStreamCallParams, getIdProgressListener());
            }
        };
    }

    public <T extends BaseStatus> Call<T> retryTableStream(final String resource, final boolean withCache, final TableStreamCallParams tableStreamCallParams, final Class<T> tClass) {
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String result = getRetryTableStream(resource, withCache, tableStreamCallParams == null ? defaultTableStreamCallParams : tableStreamCallParams, getIdProgressListener());
                checkErrorIfNeeded(result);
                return util.getStatusFromJson(result, tClass);
            }
        };
    }

    private String getRetryTableStream(String resourceName, boolean withCache, TableStreamCallParams tableStreamCallParams, long idProgressListener) {
        if (TextUtils.isEmpty(tableStreamCallParams.getDataBasePath())) {
            tableStreamCallParams.setDataBasePath(state.getDbPathDefault());
        }
        // The retry forwards no data, headers or args, only the transaction id, database path,
        // retry settings and file name.
        return kernel.v6RetryTableStream(resourceName, withCache, tableStreamCallParams.getTransactionID(),
                tableStreamCallParams.getDataBasePath(),
                idProgressListener, tableStreamCallParams.getRetryCount(), tableStreamCallParams.getRetryIntervalSec(),
                tableStreamCallParams.getFileName());
    }

    public Call<String> table(String resource, TableCallParams tableCallParams) {
        // Table params are wrapped the same way as web params and are sent through request(), not
        // through the table stream kernel calls.
        RequestCallParams requestCallParams = new RequestCallParams(tableCallParams, state);
        return request(resource, requestCallParams);
    }

    public Call<String> table(String resource) {
        return table(resource, null);
    }

    public <T extends BaseStatus> Call<T> table(String resource, TableCallParams tableCallParams, Class<T> tClass) {
        RequestCallParams requestCallParams = new RequestCallParams(tableCallParams, state);
        return request(resource, requestCallParams, tClass);
    }

    /**
     * While use download is on, streams also write their payload to this file.
     */
    public void setDownloadPath(String path) {
        kernel.setDownloadPath(path);
    }

    public void setUseDownload(boolean useDownload) {
        // Only forwards the flag to the kernel; this class keeps no copy.
        kernel.setUseDownload(useDownload);
    }

    public void setRequestErrorListener(RequestErrorListener requestErrorListener) {
        // Passing null turns the error check off, because the field is read each time a response
        // is checked.
        this.requestErrorListener = requestErrorListener;
    }

}
