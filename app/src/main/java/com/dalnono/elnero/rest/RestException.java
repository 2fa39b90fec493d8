package com.dalnono.elnero.rest;

/**
 * A REST reply that was received but refused: bad status or a nonce that does not match the request.
 */
public class RestException extends Exception {

    /**
     * A checked exception, so code that throws it must declare it or handle it.
     */
    public RestException(String message) {
        super(message);
    }
}
