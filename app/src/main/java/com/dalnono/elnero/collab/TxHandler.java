/*
 * Sending side: a typed payload body, or own presence and status.
 */
package com.dalnono.elnero.collab;

public interface TxHandler {
    public void sendPayload(String type, String body) throws CollaborationException;
    public void updateStatus(ParticipantPresence presence, String statusText) throws CollaborationException;
}
