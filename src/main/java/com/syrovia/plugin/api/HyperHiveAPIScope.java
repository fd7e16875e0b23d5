/*
 * Base for the API groups: holds the state, kernel, application context, Util and executor that
 * HyperHive passes to each group, as protected fields that subclasses use to build their calls.
 */
package com.syrovia.plugin.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syrovia.plugin.kernel.Kernel;

import java.util.concurrent.ExecutorService;

public class HyperHiveAPIScope {

    protected final HyperHiveState state;
    protected final Kernel kernel;
    protected final Context context;
    protected final Util util;

    protected ExecutorService service;

    public HyperHiveAPIScope(@NonNull HyperHiveState state, @NonNull Kernel kernel, @NonNull Context applicationContext, @NonNull Util util, @NonNull ExecutorService service){
        this.state = state;
        this.kernel = kernel;
        this.context = applicationContext;
        this.util = util;
        this.service = service;
    }
}
