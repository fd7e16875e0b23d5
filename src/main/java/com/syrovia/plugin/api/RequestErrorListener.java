package com.syrovia.plugin.api;

import com.syrovia.plugin.models.BaseStatus;

/**
 * Told of each request, and each stream parsed into a status, whose answer is not OK, with the
 * raw answer and its status.
 */
public interface RequestErrorListener {
    void onError(String result, BaseStatus baseStatus);
}
