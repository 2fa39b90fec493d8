package com.dalnono.elnero.transform.runner.api;

/**
 * Receives the results of one transform run, possibly several per run.
 */
public interface TransformCallback {
    void resultReceived(TransformResult result);

    /**
     * True once the run has been cancelled.
     */
    boolean getIsCancelled();
}
