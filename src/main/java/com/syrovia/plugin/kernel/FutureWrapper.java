package com.syrovia.plugin.kernel;

/**
 * Handle of an asynchronous core call; the core creates it.
 */
public class FutureWrapper {
}
