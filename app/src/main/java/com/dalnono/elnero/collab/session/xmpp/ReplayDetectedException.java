package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.util.NormalException;

/**
 * A received collaboration packet that was already received once.
 */
public class ReplayDetectedException extends NormalException
{
    public ReplayDetectedException(String message, boolean showStackTrace)
    {
        // PayloadEncoder.Stream.decode throws this with showStackTrace false.
        super(message, showStackTrace);
    }
}
