/*
 * Gives the app access to the core's logging in two ways. Direct pass-through methods enable
 * logging, set the level and write entries. Deferred calls open a log store or sync logs with the
 * server. The log database path is fixed at construction inside the app's database directory, and
 * initAutoSendingLogs hands the kernel and state to Logging and initialises it on that path.
 */
package com.syrovia.plugin.api;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.syrovia.plugin.kernel.Kernel;
import com.syrovia.plugin.logging.Logging;
import com.syrovia.plugin.models.BaseStatus;
import com.syrovia.plugin.models.StatusRawDataMap;

import java.util.concurrent.ExecutorService;

public class LoggingAPI extends HyperHiveAPIScope {

    private static final String TAG = LoggingAPI.class.getSimpleName();

    final private String loggingBasePath;
    private volatile boolean authorized = false;

    Logging logging;

    LoggingAPI(@NonNull HyperHiveState state, @NonNull Kernel kernel, @NonNull Context applicationContext, @NonNull Util util, @NonNull ExecutorService executorService) {
        super(state, kernel, applicationContext, util, executorService);
        // The databases folder must exist before the logging.db path is taken from it.
        state.checkAndCreateDBFolder();
        this.loggingBasePath = this.context.getDatabasePath("logging.db").getPath();
    }

    public boolean initAutoSendingLogs() {
        logging = Logging.getInstance(kernel, state);
        // A false result is logged along with the path and returned unchanged; nothing is thrown.
        boolean initReady = logging.init(loggingBasePath);
        if (!initReady) Log.e(TAG, "Logging initialisation error! BaseName: " + loggingBasePath);
        return initReady;
    }

    /**
     * Opens the core's log store at path.
     */
    public Call<Boolean> initLogging(@NonNull final String path) {
        // Uses the no-argument constructor, so no progress listener or default handler is
        // attached.
        return new HyperHiveCall<Boolean>() {
            @Override
            protected Boolean result() {
                return kernel.initLogging(path);
            }
        };
    }

    public void setLogEnabled(boolean enabled) {
        kernel.setLogEnabled(enabled);
    }

    public void setLogLevel(int level) {
        kernel.setLogLevel(level);
    }

    public void logTrace(@NonNull String message) {
        kernel.logTrace(message);
    }

    public void logWarning(@NonNull String message) {
        kernel.logWarning(message);
    }

    public void logFatal(@NonNull String message) {
        kernel.logFatal(message);
    }

    public String getLoggingBasePath(){
        return loggingBasePath;
    }

    public Call<BaseStatus> sendLogs() {
        return new HyperHiveCall<BaseStatus>() {
            @Override
            protected BaseStatus result() {
                // The retry count and interval are read from state when the call runs, not when it
                // is built; the listener id is NO_ID because no publisher is attached.
                return util.getBaseStatusFromJson(kernel.syncLogs(true, "", state.getDefaultRetryCount(), state.getDefaultRetryIntervalSec(), getIdProgressListener()));
            }
        };
    }

    public Call<StatusRawDataMap<String>> getLogsSchedulle() {
        return new HyperHiveCall<StatusRawDataMap<String>>() {
            @Override
            protected StatusRawDataMap<String> result() {
                String res = kernel.syncLogsSchedule("", state.getDefaultRetryCount(), state.getDefaultRetryIntervalSec(), getIdProgressListener());
                // StatusRawDataMap.class is a raw type, so the String type argument never reaches
                // the parser.
                return util.getStatusFromJson(res, StatusRawDataMap.class);
            }
        };
    }
}
