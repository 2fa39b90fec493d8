package com.dalnono.elnero.util.ui;

/**
 * Told, on the event thread, how the work of a {@link BackgroundWorkerControl} ended.
 */
public interface BackgroundWorkerListener {

    /**
     * For each run, every listener gets exactly one of these calls.
     */
    void workerCompleted(Object result);

    void workerFailed(Throwable error);

    void workerCancelled();
}
