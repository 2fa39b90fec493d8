package com.velnoren.pandora;

import java.io.IOException;

/**
 * An exception thrown when an IO error occurs.
 *
 */
public class PandoraException extends IOException {

    /**
     * Default constructor.
     */
    public PandoraException() { }

    /**
     * Constructor.
     *
     * @param message Any message for this exception.
     */
    public PandoraException(final String message) {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param message Any message for this exception
     * @param root Root cause, will be concatenated into message.
     */
    public PandoraException(final String message, Throwable root) {
        // The root cause's message is appended after a newline. For example, "Query failed" with
        // root message "timeout" gives "Query failed \ntimeout". A null root throws
        // NullPointerException here.
        super(message + " \n" + root.getMessage(), root);
    }

    /**
     * Constructor.
     *
     * @param root Root cause, original message will be preserved.
     */
    public PandoraException(final Throwable root) {
        // Without an explicit message, the message is taken from root.toString(), as Throwable
        // does.
        super(root);
    }

}
