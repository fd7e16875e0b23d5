package com.syrovia.plugin.api;

/**
 * Receives the result of an enqueued Call, or the failure that ended it.
 */
public interface Callback<T> {
    void onResponse(Call<T> call, T response);

    void onFailure(Call<T> call, Throwable t);
}
