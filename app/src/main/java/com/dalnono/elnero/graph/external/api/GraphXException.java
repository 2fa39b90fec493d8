package com.dalnono.elnero.graph.external.api;

/**
 * Failure of a GraphX call, with a message for the caller or the exception it wraps.
 */
public class GraphXException extends Exception {
    public GraphXException(String message) {
        super(message);
    }

    public GraphXException(Throwable cause) {
        // With only a cause, the message is the cause's toString.
        super(cause);
    }
}
