/*
 * Exposes WebDAV-style operations (PUT, GET, DELETE, MKCOL, PROPFIND, OPTIONS, HEAD) as Call
 * objects that pass a request to the kernel and turn its string reply into a result. The shorter
 * public overloads fill in null params and, where no class is given, BaseStatus.class, then
 * delegate to a fuller overload. Every variant that builds a call uses an anonymous HyperHiveCall
 * whose result() runs the matching private xxxNow helper. Typed variants then pass the raw reply
 * with the requested class to util.getStatusFromJson, while the String variants return it
 * unparsed. Each helper uses defaultParams when no params are given, reads the retry settings,
 * headers and data, serializes the headers to JSON and forwards everything to a kernel method. The
 * kernel, service, state and util fields are not declared here and come from HyperHiveAPIScope.
 */
package com.syrovia.plugin.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syrovia.plugin.api.callparams.WebDavCallParams;
import com.syrovia.plugin.kernel.Kernel;
import com.syrovia.plugin.models.BaseStatus;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class WebDavAPI extends HyperHiveAPIScope {

    /**
     * Fallback for all seven xxxNow helpers when a caller passes null params; it is built once in
     * the constructor and shared by every call made through this instance.
     */
    private WebDavCallParams defaultParams;

    /**
     * Package-private, so only code in com.syrovia.plugin.api can create this scope; defaultParams
     * is built from the inherited state field after the superclass constructor has run.
     */
    WebDavAPI(@NonNull HyperHiveState state, @NonNull Kernel kernel, @NonNull Context applicationContext, @NonNull Util util, @NonNull ExecutorService executorService) {
        super(state, kernel, applicationContext, util, executorService);
        defaultParams = new WebDavCallParams(this.state);
    }

    @Deprecated
    public Call<BaseStatus> put(@NonNull final String fileName, @NonNull final String resource) {
        // Shortest form: the null params become defaultParams inside putNow, and the reply is
        // parsed as plain BaseStatus.
        return put(fileName, resource, null, BaseStatus.class);
    }

    @Deprecated
    public Call<BaseStatus> put(@NonNull final String fileName, @NonNull final String resource, final WebDavCallParams webDavCallParams) {
        return put(fileName, resource, webDavCallParams, BaseStatus.class);
    }

    @Deprecated
    public <T extends BaseStatus> Call<T> put(@NonNull final String fileName, @NonNull final String resource, final WebDavCallParams webDavCallParams, final Class<T> tClass) {
        // The parameters are final so this anonymous HyperHiveCall can read them when result()
        // runs; the kernel request itself is made only inside result().
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                // The progress-listener id is taken from this call and handed to the kernel
                // unchanged.
                String res = putNow(fileName, resource, webDavCallParams, getIdProgressListener());
                // The raw kernel reply goes with tClass to util.getStatusFromJson, so the caller's
                // choice of T decides which status subtype comes back.
                return util.getStatusFromJson(res, tClass);
            }
        };
    }

    /**
     * Builds and runs one PUT; for example, put("a.txt", "/dir/a.txt") arrives here with null
     * params, so the retry count, interval and headers all come from defaultParams.
     */
    private String putNow(String fileName, String resource, WebDavCallParams webDavCallParams, long idProgressListener) {
        if (webDavCallParams == null) {
            webDavCallParams = defaultParams;
        }
        //Request params
        int retryCount = webDavCallParams.getRetryCount();
        int retryIntervalSec = webDavCallParams.getRetryIntervalSec();
        Map<String, String> headers = webDavCallParams.getHeaders();
        // The kernel PUT method takes no data argument, so a non-empty data string is rejected
        // with UnsupportedOperationException rather than silently dropped; null or empty data
        // passes, and the exception is raised from within result().
        if (webDavCallParams.getData() != null && !webDavCallParams.getData().isEmpty()) {
            throw new UnsupportedOperationException("Data parameter not supported for put method. Data parameter must be empty");
        }

        //PUT request execution
        return kernel.v6webdavPut(fileName, resource, util.toJson(headers), idProgressListener, retryCount, retryIntervalSec);
    }

    @Deprecated
    public Call<BaseStatus> get(@NonNull final String fileName, @NonNull final String resource) {
        // Passes null params; the three-argument overload then adds BaseStatus.class.
        return get(fileName, resource, null);
    }

    @Deprecated
    public Call<BaseStatus> get(@NonNull final String fileName, @NonNull final String resource, final WebDavCallParams webDavCallParams) {
        return get(fileName, resource, webDavCallParams, BaseStatus.class);
    }

    @Deprecated
    public <T extends BaseStatus> Call<T> get(@NonNull final String fileName, @NonNull final String resource, final WebDavCallParams webDavCallParams, final Class<T> tClass) {
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String res = getNow(fileName, resource, webDavCallParams, getIdProgressListener());
                return util.getStatusFromJson(res, tClass);
            }
        };
    }

    /**
     * Unlike PUT, GET forwards the data string to the kernel, whatever value the params hold.
     */
    private String getNow(String fileName, String resource, WebDavCallParams webDavCallParams, long idProgressListener) {
        if (webDavCallParams == null) {
            webDavCallParams = defaultParams;
        }
        //Request params
        int retryCount = webDavCallParams.getRetryCount();
        int retryIntervalSec = webDavCallParams.getRetryIntervalSec();
        Map<String, String> headers = webDavCallParams.getHeaders();
        String data = webDavCallParams.getData();

        //GET request execution
        return kernel.v6webdavGet(fileName, resource, data, util.toJson(headers), idProgressListener, retryCount, retryIntervalSec);
    }

    @Deprecated
    public Call<BaseStatus> delete(@NonNull final String resource) {
        // DELETE takes no file name; the null params become defaultParams in deleteNow.
        return delete(resource, null);
    }

    @Deprecated
    public Call<BaseStatus> delete(@NonNull final String resource, final WebDavCallParams webDavCallParams) {
        return delete(resource, webDavCallParams, BaseStatus.class);
    }

    @Deprecated
    public <T extends BaseStatus> Call<T> delete(@NonNull final String resource, final WebDavCallParams webDavCallParams, final Class<T> tClass) {
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String res = deleteNow(resource, webDavCallParams, getIdProgressListener());
                return util.getStatusFromJson(res, tClass);
            }
        };
    }

    /**
     * Same steps as getNow, but with no file name: only the resource, data, headers and retry
     * settings reach the kernel.
     */
    private String deleteNow(String resource, WebDavCallParams webDavCallParams, long idProgressListener) {
        if (webDavCallParams == null) {
            webDavCallParams = defaultParams;
        }
        //Request params
        int retryCount = webDavCallParams.getRetryCount();
        int retryIntervalSec = webDavCallParams.getRetryIntervalSec();
        Map<String, String> headers = webDavCallParams.getHeaders();

        String data = webDavCallParams.getData();

        //DELETE request execution
        return kernel.v6webdavDelete(resource, data, util.toJson(headers), idProgressListener, retryCount, retryIntervalSec);
    }

    @Deprecated
    public Call<BaseStatus> mkColl(@NonNull final String resource) {
        // Fills in both the null params and BaseStatus.class directly instead of going through the
        // two-argument overload; the outcome is the same.
        return mkColl(resource, null, BaseStatus.class);
    }

    @Deprecated
    public Call<BaseStatus> mkColl(@NonNull final String resource, final WebDavCallParams webDavCallParams) {
        return mkColl(resource, webDavCallParams, BaseStatus.class);
    }

    @Deprecated
    public <T extends BaseStatus> Call<T> mkColl(@NonNull final String resource, final WebDavCallParams webDavCallParams, final Class<T> tClass) {
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String res = mkCollNow(resource, webDavCallParams, getIdProgressListener());
                return util.getStatusFromJson(res, tClass);
            }
        };
    }

    private String mkCollNow(String resource, WebDavCallParams webDavCallParams, long idProgressListener) {
        if (webDavCallParams == null) {
            webDavCallParams = defaultParams;
        }
        //Request params
        int retryCount = webDavCallParams.getRetryCount();
        int retryIntervalSec = webDavCallParams.getRetryIntervalSec();
        Map<String, String> headers = webDavCallParams.getHeaders();

        String data = webDavCallParams.getData();

        //mkCol request execution
        return kernel.v6webdavMkCol(resource, data, util.toJson(headers), idProgressListener, retryCount, retryIntervalSec);
    }

    @Deprecated
    public <T extends BaseStatus> Call<T> propFind(@NonNull final String resource, final Class<T> tClass) {
        // There is no BaseStatus fallback here, so the caller must always name the result class;
        // the null params mean defaultParams apply.
        return propFind(resource, null, tClass);
    }

    @Deprecated
    public <T extends BaseStatus> Call<T> propFind(@NonNull final String resource, final WebDavCallParams webDavCallParams, final Class<T> tClass) {
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String res = propFindNow(resource, webDavCallParams, getIdProgressListener());
                return util.getStatusFromJson(res, tClass);
            }
        };
    }

    /**
     * Returns the PROPFIND reply as an unparsed string, always using defaultParams, for callers
     * that want the raw response rather than a status object.
     */
    @Deprecated
    public Call<String> propFind(@NonNull final String resource) {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return propFindNow(resource, null, getIdProgressListener());
            }
        };
    }

    private String propFindNow(String resource, WebDavCallParams webDavCallParams, long idProgressListener) {
        if (webDavCallParams == null) {
            webDavCallParams = defaultParams;
        }
        //Request params
        int retryCount = webDavCallParams.getRetryCount();
        int retryIntervalSec = webDavCallParams.getRetryIntervalSec();
        Map<String, String> headers = webDavCallParams.getHeaders();

        String data = webDavCallParams.getData();

        //PROPFIND request execution
        return kernel.v6webdavPropFind(resource, data, util.toJson(headers), idProgressListener, retryCount, retryIntervalSec);
    }

    @Deprecated
    public <T extends BaseStatus> Call<T> options(@NonNull final String resource, final Class<T> tClass) {
        // As with propFind, the caller must name the class, and the null params mean
        // defaultParams.
        return options(resource, null, tClass);
    }

    @Deprecated
    public <T extends BaseStatus> Call<T> options(@NonNull final String resource, final WebDavCallParams webDavCallParams, final Class<T> tClass) {
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String res = optionsNow(resource, webDavCallParams, getIdProgressListener());
                return util.getStatusFromJson(res, tClass);
            }
        };
    }

    /**
     * Raw-string OPTIONS variant; if params is null, defaultParams apply inside optionsNow.
     */
    @Deprecated
    public Call<String> optionsResString(@NonNull final String resource, final WebDavCallParams webDavCallParams) {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return optionsNow(resource, webDavCallParams, getIdProgressListener());
            }
        };
    }

    private String optionsNow(String resource, WebDavCallParams webDavCallParams, long idProgressListener) {
        if (webDavCallParams == null) {
            webDavCallParams = defaultParams;
        }
        //Request params
        int retryCount = webDavCallParams.getRetryCount();
        int retryIntervalSec = webDavCallParams.getRetryIntervalSec();
        Map<String, String> headers = webDavCallParams.getHeaders();

        String data = webDavCallParams.getData();

        //OPTIONS request execution
        return kernel.v6webdavOptions(resource, data, util.toJson(headers), idProgressListener, retryCount, retryIntervalSec);
    }

    /**
     * The two head overloads differ only in return type: this one returns the kernel string
     * unparsed, and the next parses it into tClass.
     */
    @Deprecated
    public Call<String> head(@NonNull final String resource, final WebDavCallParams webDavCallParams) {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return headNow(resource, webDavCallParams, getIdProgressListener());
            }
        };
    }

    /**
     * Parses the HEAD reply into tClass; unlike most typed operations, there is no shorter
     * overload that fills in BaseStatus.class.
     */
    @Deprecated
    public <T extends BaseStatus> Call<T> head(@NonNull final String resource, final WebDavCallParams webDavCallParams, final Class<T> tClass) {
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String res = headNow(resource, webDavCallParams, getIdProgressListener());
                return util.getStatusFromJson(res, tClass);
            }
        };
    }

    /**
     * HEAD goes through kernel.v6head rather than a v6webdav-prefixed method, but it receives the
     * same arguments as the other helpers.
     */
    private String headNow(String resource, WebDavCallParams webDavCallParams, long idProgressListener) {
        if (webDavCallParams == null) {
            webDavCallParams = defaultParams;
        }
        //Request params
        int retryCount = webDavCallParams.getRetryCount();
        int retryIntervalSec = webDavCallParams.getRetryIntervalSec();
        Map<String, String> headers = webDavCallParams.getHeaders();

        String data = webDavCallParams.getData();

        //HEAD request execution
        return kernel.v6head(resource, data, util.toJson(headers), idProgressListener, retryCount, retryIntervalSec);
    }


}
