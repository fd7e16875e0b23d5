/*
 * Single-method factory whose create() returns a Kernel.
 */
package com.syrovia.plugin.kernel;

public interface KernelFactory {
    Kernel create();
}
