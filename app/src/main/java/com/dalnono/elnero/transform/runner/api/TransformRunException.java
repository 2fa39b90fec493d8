package com.dalnono.elnero.transform.runner.api;

/**
 * A transform run failed; the message is shown to the user as the transform's error.
 */
public class TransformRunException extends Exception {

    /**
     * Mirrors Exception's constructors. With only a cause, the message is the cause's toString().
     */
    public TransformRunException() {
    }

    public TransformRunException(String message) {
        super(message);
    }

    public TransformRunException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransformRunException(Throwable cause) {
        super(cause);
    }
}
