/*
 * Exception type built on NormalException; each of its five constructors passes its message, cause
 * and stack-trace flag straight to the matching parent constructor, adding nothing of its own.
 */
package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.util.NormalException;

public class WrongVersionException extends NormalException
{
    public WrongVersionException(boolean showStackTrace)
    {
        super(showStackTrace);
    }

    public WrongVersionException(NormalException ex)
    {
        super(ex);
    }

    public WrongVersionException(String message, boolean showStackTrace)
    {
        super(message, showStackTrace);
    }

    public WrongVersionException(String message, Throwable cause, boolean showStackTrace)
    {
        super(message, cause, showStackTrace);
    }

    public WrongVersionException(Throwable cause, boolean showStackTrace)
    {
        super(cause, showStackTrace);
    }
}
