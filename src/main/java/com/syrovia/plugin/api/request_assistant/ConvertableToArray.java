package com.syrovia.plugin.api.request_assistant;

/**
 * A row that builds its own array of values, so RequestBuilder reads no fields of it.
 */
public interface ConvertableToArray {
    Object[] toArray();
}
