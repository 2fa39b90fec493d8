package com.dalnono.elnero.transform.runner.api;

/**
 * The licence in force does not allow this kind of transform run.
 */
public class TransformRunRestrictedException extends Exception {

    public TransformRunRestrictedException(String message) {
        super(message);
    }

    public static TransformRunRestrictedException forLocal() {
        // Fixed user-facing texts for a refused local run and a refused remote run.
        return new TransformRunRestrictedException("Local transforms may not be run with the current license.");
    }

    public static TransformRunRestrictedException forRemote() {
        return new TransformRunRestrictedException("Remote transforms may not be run with the current license.");
    }
}
