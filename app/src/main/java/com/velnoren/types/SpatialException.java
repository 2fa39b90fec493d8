package com.velnoren.types;

/**
 * A geography could not be read or built.
 */
public class SpatialException extends Exception {

    /**
     * Checked, so callers must handle it; the cause keeps the underlying error.
     */
    public SpatialException(String message, Throwable cause) {
        super(message, cause);
    }
}
