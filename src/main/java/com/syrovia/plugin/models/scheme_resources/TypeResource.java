package com.syrovia.plugin.models.scheme_resources;

import com.google.gson.annotations.SerializedName;

/**
 * How a resource is served: a table stream, a delta stream or a plain request.
 */
public enum TypeResource {
    @SerializedName("table") TABLE,
    @SerializedName("delta") DELTA,
    @SerializedName("request") REQUEST
}
