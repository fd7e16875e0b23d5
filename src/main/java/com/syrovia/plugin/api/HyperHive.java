/*
 * Wires up the API groups around one state, kernel, application context, Gson-backed Util and
 * cached thread pool, which all the groups share. The constructor validates the state and passes
 * its SSL setting to the kernel. It then builds each group after the groups it depends on, and
 * hooks a login handler into AuthAPI that refreshes logging and the database folder.
 */
package com.syrovia.plugin.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.syrovia.plugin.helpers.GsonFabric;
import com.syrovia.plugin.kernel.Kernel;
import com.syrovia.plugin.logging.Logging;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HyperHive - основной класс отвечающий за взаимодействие с сервером
 */
public class HyperHive {

    private static final String TAG = HyperHive.class.getSimpleName();

    private final HyperHiveState state;
    private final Kernel kernel;
    private final Context context;

    private final Gson gson;

    private final Util util;
    
    /**
     * One cached pool, which creates threads as needed, is handed to every API group built below.
     */
    private ExecutorService service = Executors.newCachedThreadPool();

    public final RequestAPI requestAPI;
    @Deprecated
    public final WebDavAPI webDavAPI;
    public final DatabaseAPI databaseAPI;
    public final AuthAPI authAPI;
    public final LoggingAPI loggingAPI;
    public final PushAPI pushAPI;
    public final StateAPI stateAPI;
    public final DssAPI dssAPI;
    public final FileConnectorApi fileConnectorApi;
    public final IdTransactionApi idTransactionApi;
    public final FilesApi filesApi;
    public final String apiVersion;

    HyperHive(@NonNull HyperHiveState state, @NonNull Kernel kernel, @NonNull Context applicationContext){
        // Runs before any field is set, so validation happens before the kernel is configured or
        // any group exists.
        state.validateAll();
        this.state = state;
        this.kernel = kernel;
        this.context = applicationContext;
        this.kernel.setSslChecks(state.getSslChecks());
        this.gson = GsonFabric.getSimpleGson();
        this.util = new Util(gson);

        // Created before AuthAPI because the login handler below reads loggingAPI.logging.
        loggingAPI = new LoggingAPI(state, kernel, applicationContext, util, service);

        authAPI = new AuthAPI(state, kernel, applicationContext, util, service);
        authAPI.setSuccessLoginHandler(new SuccessLoginHandler() {
            @Override
            public void onLoginSuccess() {

                // Runs after each successful login. It pushes the current logs URL to logging when
                // logging exists, then makes sure the database folder is in place.
                Logging logging = loggingAPI.logging;
                if(loggingAPI.logging != null) {
                    logging.setLogsUrl(state.getLogsUrl());
                }
                state.checkAndCreateDBFolder();
            }
        });

        requestAPI = new RequestAPI(state, kernel, applicationContext, util, service);

        webDavAPI = new WebDavAPI(state, kernel, applicationContext, util, service);

        databaseAPI = new DatabaseAPI(state, kernel, applicationContext, util, service);

        pushAPI = new PushAPI(state, kernel, applicationContext, util, service);

        // Takes databaseAPI, so it is built after it; dssAPI below depends on it the same way.
        stateAPI = new StateAPI(state, kernel, applicationContext, util, service, databaseAPI);

        dssAPI = new DssAPI(state, kernel, applicationContext, util, service, databaseAPI);

        fileConnectorApi = new FileConnectorApi(state, kernel, applicationContext, util, service);

        idTransactionApi = new IdTransactionApi(state, kernel, applicationContext, util, service);

        filesApi = new FilesApi(state, kernel, applicationContext, util, service);

        // Copied once at construction, so later changes to the state's API version do not show up
        // here.
        apiVersion = state.getApiVersion();
    }
}
