package com.dalnono.elnero.graph.store.data;

public class GraphStoreException extends Exception {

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
