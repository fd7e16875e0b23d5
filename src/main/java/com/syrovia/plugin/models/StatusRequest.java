package com.syrovia.plugin.models;

/**
 * The "status" of an answer of the core.
 */
public enum StatusRequest {
    OK,
    ERROR
}
