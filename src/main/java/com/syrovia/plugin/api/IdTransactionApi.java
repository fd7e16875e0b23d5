/*
 * Exposes the core's transaction listing and deletion for a named resource as deferred calls. Each
 * method returns a HyperHiveCall whose result passes its arguments to the kernel, then parses the
 * returned JSON through util into BaseStatus or a subclass chosen by the caller.
 */
package com.syrovia.plugin.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syrovia.plugin.kernel.Kernel;
import com.syrovia.plugin.models.BaseStatus;

import java.util.concurrent.ExecutorService;

public class IdTransactionApi extends HyperHiveAPIScope {

    public IdTransactionApi(@NonNull HyperHiveState state, @NonNull Kernel kernel, @NonNull Context applicationContext, @NonNull Util util, @NonNull ExecutorService executorService) {
        super(state, kernel, applicationContext, util, executorService);
    }

    public Call<BaseStatus> getAllTransaction(@NonNull final String resource) {
        return getAllTransaction(resource, BaseStatus.class);
    }

    public <T extends BaseStatus> Call<T> getAllTransaction(@NonNull final String resource, final Class<T> tClass) {
        // Built with the no-argument constructor, so getIdProgressListener yields NO_ID,
        // setProgressListener throws, and callbacks run on a shared-pool thread unless setHandler
        // is called.
        return new HyperHiveCall<T>() {

            @Override
            protected T result() {
                String res = getAllTransactionNow(resource, getIdProgressListener());
                return util.getStatusFromJson(res, tClass);
            }
        };
    }

    private String getAllTransactionNow(String resource, long progressListener) {
        return kernel.getAllTransactions(resource,progressListener);
    }

    public Call<BaseStatus> deleteTransaction(@NonNull final String resource, @NonNull final String transactionId) {
        return deleteTransaction(resource, transactionId, BaseStatus.class);
    }

    public <T extends BaseStatus> Call<T> deleteTransaction(@NonNull final String resource, @NonNull final String transactionId, final Class<T> tClass) {
        // Same construction as getAllTransaction; nothing reaches the kernel until execute or
        // enqueue runs result.
        return new HyperHiveCall<T>() {

            @Override
            protected T result() {
                String res = deleteTransactionNow(resource, transactionId, getIdProgressListener());
                return util.getStatusFromJson(res, tClass);
            }
        };
    }

    private String deleteTransactionNow(String resource, String transactionId, long progressListener) {
        return kernel.deleteTransaction(resource, transactionId, progressListener);
    }
}
