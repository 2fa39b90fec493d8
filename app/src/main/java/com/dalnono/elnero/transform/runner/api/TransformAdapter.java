package com.dalnono.elnero.transform.runner.api;

/**
 * Runs one transform on the inputs of its run context and reports back through the context's
 * callback; cancel asks a running transform to stop.
 */
public interface TransformAdapter {
    /**
     * May refuse the run with TransformRunRestrictedException under the current licence.
     */
    void run(TransformRunContext context) throws TransformRunRestrictedException;

    void cancel();
}
