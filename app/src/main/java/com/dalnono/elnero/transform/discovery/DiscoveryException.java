/*
 * Checked exception whose constructors pass the message and cause straight to Exception, so
 * callers must catch or declare it.
 */
package com.dalnono.elnero.transform.discovery;

public class DiscoveryException extends Exception
{
    public DiscoveryException()
    {
        super();
    }

    public DiscoveryException(String message)
    {
        super(message);
    }

    public DiscoveryException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Reuses the cause's own message as this exception's message, so cause must not be null.
     */
    public DiscoveryException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
