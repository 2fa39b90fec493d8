/*
 * Stays idle while disconnected. Outgoing payloads are kept in the local queue, which
 * StateSendingLocal later sends in order, and each is also given to the graph provider's resolver
 * queue. Status updates and dropped-session events are only logged.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.ParticipantPresence;

import java.util.Collections;

public class StateOffline extends AbstractConnectionState {

    public StateOffline() {
        super(ConnectionStatus.Offline, true);
    }

    @Override
    public void sendPayload(String to, String xml) throws CollaborationException {
        localQueue().sendPayload(to, xml);
        graphProvider().addToResolverQueue(Collections.singleton(xml));
    }

    @Override
    protected void run() {
        // do nothing
    }

    @Override
    public void updateStatus(ParticipantPresence presence, String message) throws CollaborationException {
        debug("Ignoring status update");
    }

    @Override
    void sessionDropped(Exception e) {
        debug("Ignoring session event");
    }
}
