package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;

/**
 * Checks a logged-in server before a room is made on it.
 */
abstract class ServerValidationStrategy
{
    /**
     * Returns to accept the server; throws CollaborationException to refuse it.
     */
    public abstract void checkServerCredentials(XmppCollaborationConnection cn, CollaborationSessionInfo info)
            throws CollaborationException;

    /**
     * Accepts every server.
     */
    static class None extends ServerValidationStrategy
    {
        /**
         * Never throws, so no server is refused here.
         */
        @Override
        public void checkServerCredentials(XmppCollaborationConnection cn, CollaborationSessionInfo info)
        {
        }
    }
}
