package com.dalnono.elnero.collab.session.xmpp;

/**
 * Gives the plain body text of each collaboration message; the payload itself travels in the
 * message's extension.
 */
public interface MessageFillProvider
{
    /**
     * Each call may return a different text, as AliceFillProvider cycles.
     */
    public String getNextFillMessage();
}
