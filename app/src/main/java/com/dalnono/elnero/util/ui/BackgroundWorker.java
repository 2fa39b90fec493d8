package com.dalnono.elnero.util.ui;

/**
 * Work run on a background thread by a {@link BackgroundWorkerControl}.
 */
public interface BackgroundWorker {

    /**
     * Does the work for the operation object; the result goes to the listeners.
     */
    Object doWork(Object op, BackgroundWorkerHandle handle) throws Exception;
}
