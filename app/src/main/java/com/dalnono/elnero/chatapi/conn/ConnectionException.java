/*
 * A user-readable exception for connection failures. Each constructor passes its arguments
 * unchanged to the matching NormalException constructor, including the showStackTrace flag.
 */
package com.dalnono.elnero.chatapi.conn;

import com.dalnono.elnero.util.NormalException;

/**
 * A user readable connection exception.
 * 
 */
public class ConnectionException extends NormalException {
    public ConnectionException(NormalException ex) {
        super(ex);
    }

    public ConnectionException(String loginFailed, boolean showStackTrace) {
        super(loginFailed, showStackTrace);
    }

    public ConnectionException(String loginFailed, Throwable ex, boolean showStackTrace) {
        super(loginFailed, ex, showStackTrace);
    }

    public ConnectionException(Throwable ex, boolean showStackTrace) {
        super(ex, showStackTrace);
    }
}
