package com.dalnono.elnero.collab.session;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;

import java.util.EventListener;

/**
 * A listener for a collaboration session.
 */
public interface CollaborationMessageListener extends EventListener
{
    /**
     * Receives a log-style message for the session, tagged with its severity level.
     */
    void message(LogMessageLevel level, String message);
}
