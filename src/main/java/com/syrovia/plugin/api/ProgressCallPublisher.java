package com.syrovia.plugin.api;

/**
 * Registers progress listeners under ids that the core reports progress to.
 */
public interface ProgressCallPublisher {
    long addListener(ProgressCallListener progressCallListener);

    void removeListener(long id);
}
