/*
 * Gson model of one error entry, with a numeric code, a source, one description and a list of
 * further descriptions.
 */
package com.syrovia.plugin.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Error {
    @SerializedName("code")
    @Expose
    public Integer code;
    @SerializedName("source")
    @Expose
    public String source;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("descriptions")
    @Expose
    public List<String> descriptions;

    @Override
    public String toString() {
        // Prints all four fields, quoting the two strings, so a missing source shows as 'null'.
        return "Error{" +
                "code=" + code +
                ", source='" + source + '\'' +
                ", description='" + description + '\'' +
                ", descriptions=" + descriptions +
                '}';
    }

}
