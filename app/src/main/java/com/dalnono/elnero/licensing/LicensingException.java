package com.dalnono.elnero.licensing;

/**
 * A licensing request or activation failed; the flag tells whether the licence server could not be reached.
 */
public class LicensingException extends Exception {

    private final boolean communicationError;

    public LicensingException(String message) {
        // No cause; never a communication error.
        this(message, null, false);
    }

    public LicensingException(Exception cause, boolean communicationError) {
        // cause must not be null; its message becomes this message.
        this(cause.getMessage(), cause, communicationError);
    }

    public LicensingException(String message, Exception cause, boolean communicationError) {
        super(message, cause);
        this.communicationError = communicationError;
    }

    public boolean isCommunicationError() {
        return communicationError;
    }
}
