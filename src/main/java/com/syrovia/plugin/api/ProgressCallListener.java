package com.syrovia.plugin.api;

/**
 * Told of a call's progress; answering true asks the core to stop the call.
 */
public interface ProgressCallListener {
    boolean onChangeProgress(String message, long id);
}
