package com.dalnono.elnero.collab.session;

import com.dalnono.elnero.collab.PayloadCollection;

import java.util.EventListener;

/**
 * A payload listener for a collaboration session.
 */
public interface CollaborationPayloadListener extends EventListener
{
    /**
     * Receives the payloads that arrived together in one delivery.
     */
    void payloadReceived(PayloadCollection payloads);
}
