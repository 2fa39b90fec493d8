package com.dalnono.elnero.transform.protocol.api.proxy.upstream;

import java.io.IOException;

/**
 * An upstream token request the gateway answered with an HTTP error; the status decides whether a
 * re-login can help.
 */
class TokenExchangeHttpException extends IOException {

    /**
     * The HTTP status of the gateway's answer, kept apart from the message so callers can branch
     * on it.
     */
    private final int statusCode;

    TokenExchangeHttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    int getStatusCode() {
        return statusCode;
    }
}
