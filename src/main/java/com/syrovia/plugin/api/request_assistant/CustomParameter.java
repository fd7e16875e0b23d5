/*
 * Marks a table row that names the table it belongs to.
 */
package com.syrovia.plugin.api.request_assistant;

import androidx.annotation.NonNull;

public interface CustomParameter extends NumeratedFields {
    @NonNull
    String getParameterName();
}
