/*
 * Entry point for creating, opening, configuring, identifying and closing collaboration sessions.
 * getDefault asks the global Lookup for a registered implementation and, if none is found, falls
 * back to a private manager whose every operation throws. Callers therefore always get a non-null
 * manager, but without a registration all five calls fail at run time. Each call except
 * closeSession receives a ConnectionInitiationCallback.
 */
package com.dalnono.elnero.collab.session;

import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.collab.CollaborationException;

import org.openide.util.Lookup;

public abstract class CollaborationSessionManager
{
    public static CollaborationSessionManager getDefault()
    {
        // Lookup returns the first registered instance of the class or null, so the registered
        // implementation decides which manager is shared.
        CollaborationSessionManager manager = Lookup.getDefault().lookup(CollaborationSessionManager.class);
        if(manager == null)
        {
            // A new fallback is built on every call while nothing is registered; it holds no
            // state, so separate instances behave alike.
            manager = new DummySessionManager();
        }
        return manager;
    }
    
    public abstract CollaborationSession createSession(CollaborationSessionInfo info, ConnectionInitiationCallback cb) throws CollaborationException;
    public abstract void openSession(CollaborationSession session, ConnectionInitiationCallback cb) throws CollaborationException;
    public abstract void configureSession(CollaborationSession session, ConnectionInitiationCallback cb) throws CollaborationException;
    public abstract void sendSessionID(CollaborationSession session, String id, ConnectionInitiationCallback cb) throws CollaborationException;
    public abstract void closeSession(CollaborationSession session) throws CollaborationException;
    
    /**
     * Fallback used only when nothing is registered. Every method throws
     * UnsupportedOperationException, which is unchecked, so callers that catch only
     * CollaborationException will not handle it.
     */
    private static class DummySessionManager extends CollaborationSessionManager
    {
        @Override
        public CollaborationSession createSession(CollaborationSessionInfo info, ConnectionInitiationCallback cb) throws CollaborationException
        {
            throw new UnsupportedOperationException("No session factory registered.");
        }

        @Override
        public void openSession(CollaborationSession session, ConnectionInitiationCallback cb) throws CollaborationException
        {
            throw new UnsupportedOperationException("No session factory registered.");
        }

        @Override
        public void configureSession(CollaborationSession session, ConnectionInitiationCallback cb) throws CollaborationException
        {
            throw new UnsupportedOperationException("No session factory registered.");
        }

        @Override
        public void sendSessionID(CollaborationSession session, String id, ConnectionInitiationCallback cb) throws CollaborationException
        {
            throw new UnsupportedOperationException("No session factory registered.");
        }

        @Override
        public void closeSession(CollaborationSession session) throws CollaborationException
        {
            throw new UnsupportedOperationException("No session factory registered.");
        }
    }
}
