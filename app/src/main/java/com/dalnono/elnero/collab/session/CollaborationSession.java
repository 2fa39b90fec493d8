package com.dalnono.elnero.collab.session;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Participant;
import com.dalnono.elnero.collab.ParticipantPresence;

import java.util.List;

/**
 * One live collaboration session, with its participants, outgoing payloads and listener
 * registration.
 */
public interface CollaborationSession
{
    CollaborationSessionInfo getSessionInfo();
    public void sendNotification();
    
    public void sendPayloadXml(String xml) throws CollaborationException;
    /**
     * Sends the payload XML to a single recipient instead of to everyone in the session.
     */
    public void sendPayloadXml(String xml, String recipient) throws CollaborationException;
    
    public Participant getMe();
    /**
     * Returns every participant except the local one, which getMe() gives.
     */
    public List<Participant> getOtherParticipants();
    
    public void updateStatus(ParticipantPresence presence, String detail);
    
    public void addParticipantListener(CollaborationParticipantListener listener);
    public void addSessionListener(CollaborationSessionListener listener);
    public void addCollaborationMessageListener(CollaborationMessageListener listener);
    
    /**
     * Add a listener to listen for a certain type of payload.
     * @param nodeType The type of payload
     * @param listener The listener
     */
    public void addPayloadListener(String nodeType, CollaborationPayloadListener listener);
    public void removeParticipantListener(CollaborationParticipantListener listener);
    public void removeSessionListener(CollaborationSessionListener listener);
    public void removeCollaborationMessageListener(CollaborationMessageListener listener);
    
    /**
     * Remove a listener for a certain type of payload.
     * @param nodeType The type of payload
     * @param listener The listener
     */
    public void removePayloadListener(String nodeType, CollaborationPayloadListener listener);
    
    
    /**
     * These report whether the security key and the version check passed for this session.
     */
    public boolean isKeyValid();
    public boolean isVersionValid();
}
