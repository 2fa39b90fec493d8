package com.dalnono.elnero.transform.protocol.v2.proxy;

/**
 * Wraps both transport and message-parsing failures from a proxy.
 */
public class ProxyException extends Exception {

    /**
     * Creates a new instance of
     * <code>ProxyException</code> without detail message.
     */
    public ProxyException() {
    }

    /**
     * Constructs an instance of
     * <code>ProxyException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public ProxyException(String msg) {
        super(msg);
    }

    /**
     * Keeps the original exception as the cause so callers can inspect it.
     */
    public ProxyException(String msg, Exception ex) {
        super(msg, ex);
    }
}
