package com.syrovia.plugin.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "http" part of an answer: the server's HTTP code.
 */
public class HttpStatus {
    @SerializedName("code")
    @Expose
    public Integer code;

    @Override
    public String toString() {
        return "HttpStatus{code=" + code + '}';
    }
}
