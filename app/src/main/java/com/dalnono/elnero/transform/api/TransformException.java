package com.dalnono.elnero.transform.api;

/**
 * A transform failed; the message is reported as the transform's error.
 */
public class TransformException extends Exception {

    public TransformException(String message) {
        super(message);
    }

    /**
     * Keeps the cause for logging, while only the message is reported.
     */
    public TransformException(String message, Throwable cause) {
        super(message, cause);
    }
}
