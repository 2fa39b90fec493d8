/*
 * Checked exception for client failures, optionally carrying a message and a root cause.
 */
package com.dalnono.elnero.transform.protocol.api;

public class ElneroClientException extends Exception {
    public ElneroClientException() {
    }

    public ElneroClientException(String message) {
        super(message);
    }

    public ElneroClientException(String message, Exception root) {
        super(message, root);
    }
}
