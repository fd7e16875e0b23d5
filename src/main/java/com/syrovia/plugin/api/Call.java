package com.syrovia.plugin.api;

import android.os.Handler;

import androidx.annotation.NonNull;

/**
 * One call to the core: run it on this thread with execute(), or on a worker with enqueue().
 */
public interface Call<T> {
    Call<T> setHandler(Handler handler);

    Call<T> setProgressListener(ProgressCallListener progressCallListener);

    T execute();

    Call<T> enqueue(@NonNull Callback<T> callback);

    /**
     * Enqueues under a view scope of TaskManager; see HyperHiveViewHelper.
     */
    Call<T> enqueue(@NonNull String idScope, @NonNull CallbackID callbackID);

    boolean isExecuted();

    void cancel();

    boolean isCanceled();
}
