/*
 * Supplies the KernelNative singleton as the Kernel.
 */
package com.syrovia.plugin.kernel;

public class KernelNativeFactory implements KernelFactory {

    @Override
    public Kernel create() {
        return KernelNative.getInstance();
    }
}
