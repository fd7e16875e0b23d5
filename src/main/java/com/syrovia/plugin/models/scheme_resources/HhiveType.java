package com.syrovia.plugin.models.scheme_resources;

import com.google.gson.annotations.SerializedName;

/**
 * The type of a column in a resource scheme, as the scheme names it.
 */
public enum HhiveType {
    @SerializedName("string") STRING,
    @SerializedName("integer") INTEGER,
    @SerializedName("real") REAL,
    @SerializedName("boolean") BOOLEAN,
    @SerializedName("date") DATE,
    @SerializedName("blob") BLOB
}
