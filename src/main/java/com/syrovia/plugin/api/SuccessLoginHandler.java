/*
 * Single no-argument hook, called with nothing once a login succeeds.
 */
package com.syrovia.plugin.api;

public interface SuccessLoginHandler {
    void onLoginSuccess();
}
