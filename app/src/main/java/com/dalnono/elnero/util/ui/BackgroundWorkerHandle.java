package com.dalnono.elnero.util.ui;

/**
 * Given to a running {@link BackgroundWorker} to report progress and see cancellation.
 */
public interface BackgroundWorkerHandle {

    /**
     * Callable from the worker thread; display updates happen later on the event thread.
     */
    void progress(String message, int percent);

    boolean isCancelled();
}
