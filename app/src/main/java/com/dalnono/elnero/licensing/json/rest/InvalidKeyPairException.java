/*
 * Checked GeneralSecurityException that marks a keypair as unusable. The constructors that take no
 * message, or only a cause, use the fixed text "Invalid Key Pair!".
 */
package com.dalnono.elnero.licensing.json.rest;

import java.security.GeneralSecurityException;

public class InvalidKeyPairException extends GeneralSecurityException {

    public InvalidKeyPairException() {
        super("Invalid Key Pair!");
    }

    public InvalidKeyPairException(String message) {
        super(message);
    }

    public InvalidKeyPairException(Throwable cause) {
        super("Invalid Key Pair!", cause);
    }

    public InvalidKeyPairException(String message, Throwable cause) {
        super(message, cause);
    }
}
