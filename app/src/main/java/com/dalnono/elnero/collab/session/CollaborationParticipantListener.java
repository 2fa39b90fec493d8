/*
 * Callback interface that is handed each ParticipantEvent received from the server.
 */
package com.dalnono.elnero.collab.session;

import com.dalnono.elnero.collab.ParticipantEvent;

import java.util.EventListener;

/**
 * A participant listener.
 */
public interface CollaborationParticipantListener extends EventListener
{
    void participantEventReceived(ParticipantEvent msgFromServer);
}
