package com.dalnono.elnero.graph.store.data;

import java.io.IOException;

/**
 * An IOException, so code that handles IO failures also catches store failures.
 */
public class GraphStoreException extends IOException {

    public GraphStoreException(String message) {
        super(message);
    }

    public GraphStoreException(Throwable cause) {
        super(cause);
    }

    public GraphStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
