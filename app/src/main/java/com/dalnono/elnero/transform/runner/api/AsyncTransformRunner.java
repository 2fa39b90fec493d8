package com.dalnono.elnero.transform.runner.api;

import org.openide.util.Cancellable;

/**
 * Starts a transform in the background; the done mutex is notified when it finishes.
 */
public interface AsyncTransformRunner {
    /**
     * Returns without waiting. The Cancellable stops the run, and doneMutex is notified when it
     * ends.
     */
    Cancellable run(TransformDoneMutex doneMutex);
}
