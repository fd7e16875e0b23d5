package com.syrovia.plugin.api.request_assistant;

/**
 * A named single value of a request.
 */
public interface ScalarParameter {
    String getName();

    Object getValue();
}
