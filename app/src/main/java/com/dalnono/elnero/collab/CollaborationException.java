/*
 * Exception for failures in the collaboration code. Every constructor passes its arguments
 * straight to NormalException, including the showStackTrace flag.
 */
package com.dalnono.elnero.collab;

import com.dalnono.elnero.util.NormalException;

/**
 * Exception that occurs during the use of the collaboration api.
 */
public class CollaborationException extends NormalException {
    /**
     * Wraps another NormalException by handing it to the matching superclass constructor.
     */
    public CollaborationException(NormalException ex) {
        super(ex);
    }

    public CollaborationException(String message, boolean showStackTrace) {
        super(message, showStackTrace);
    }

    public CollaborationException(String message, Throwable cause, boolean showStackTrace) {
        super(message, cause, showStackTrace);
    }

    public CollaborationException(Throwable cause, boolean showStackTrace) {
        super(cause, showStackTrace);
    }
}
