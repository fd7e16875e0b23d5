package com.syrovia.plugin.api;

/**
 * Names one awaited result of a view. TaskManager keys it by toString(), so an enum suits.
 */
public interface CallbackID {
}
