package com.dalnono.elnero.collab.session;

/**
 * A listener for a collaboration session.
 */
public interface CollaborationSessionListener extends SessionIDListener
{
    /**
     * Called when the connection is lost. The cause is passed in, and it may be null.
     */
    void connectionDropped(Exception ex);
}
