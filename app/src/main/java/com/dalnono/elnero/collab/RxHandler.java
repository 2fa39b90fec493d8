/*
 * Receiving side: payloads, participant events and log messages to display.
 */
package com.dalnono.elnero.collab;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;

/**
 * Receive handler.
 */
public interface RxHandler {
    void payloadsReceived(PayloadCollection payloads) throws CollaborationException;
    void participantEventReceived(ParticipantEvent event) throws CollaborationException;
    void showMessage(LogMessageLevel level, String message);
}
