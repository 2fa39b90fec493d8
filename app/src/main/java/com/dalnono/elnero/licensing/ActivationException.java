/*
 * Carries an activation failure together with flags the caller reads to decide how to react:
 * whether activation may be retried, whether it was a communication or authentication failure, and
 * an optional user-facing message kept apart from the exception message. The shorter constructors
 * chain into the two full ones, filling unset flags with false and the display message with null.
 */
package com.dalnono.elnero.licensing;

public class ActivationException extends Exception {

    private final boolean commsError;
    private final boolean authError;
    private final boolean canRetry;
    private final String displayMessage;

    /**
     * Leaves displayMessage null and both error flags false.
     */
    public ActivationException(String message, boolean canRetry) {
        this(message, (String) null, canRetry, false);
    }

    public ActivationException(String message, String displayMessage, boolean canRetry, boolean isCommsError) {
        this(message, displayMessage, canRetry, isCommsError, false);
    }

    public ActivationException(String message, String displayMessage, boolean canRetry, boolean isCommsError, boolean isAuthError) {
        super(message);
        this.canRetry = canRetry;
        this.displayMessage = displayMessage;
        this.commsError = isCommsError;
        this.authError = isAuthError;
    }

    public ActivationException(String message, Exception cause, boolean canRetry) {
        this(message, null, cause, canRetry, false);
    }

    /**
     * Exceptions built with a cause never report an authentication error, since authError is fixed
     * to false here.
     */
    public ActivationException(String message, String displayMessage, Exception cause, boolean canRetry, boolean isCommsError) {
        super(message, cause);
        this.canRetry = canRetry;
        this.displayMessage = displayMessage;
        this.commsError = isCommsError;
        this.authError = false;
    }

    /**
     * Returns the canRetry flag given to the constructor.
     */
    public boolean isCanReactivate() {
        return this.canRetry;
    }

    public String getDisplayMessage() {
        return this.displayMessage;
    }

    public boolean isCommunicationError() {
        return this.commsError;
    }

    public boolean isAuthError() {
        return this.authError;
    }
}
