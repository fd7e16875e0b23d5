package com.syrovia.plugin.api;

/**
 * A view that awaits results through HyperHiveViewHelper.
 */
public interface HyperHiveView {
    CallbackID[] getIDs();

    Callback getCallback(CallbackID callbackID);

    ProgressCallListener getProgressCallListener(CallbackID callbackID);
}
