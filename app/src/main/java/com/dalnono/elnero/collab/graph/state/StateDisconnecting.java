/*
 * Tears down the session: run closes it and then moves to the error state whether closing
 * succeeded or not. Meanwhile outgoing payloads are kept in the local queue and the resolver
 * queue, as in the connecting states, and incoming payloads, status updates and session-dropped
 * events are only logged.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.ParticipantPresence;
import com.dalnono.elnero.collab.PayloadCollection;

import java.util.Collections;

public class StateDisconnecting extends AbstractConnectionState {
    public StateDisconnecting() {
        super(ConnectionStatus.Disconnecting, false);
    }

    @Override
    protected void run() {
        try {
            getStateMachine().closeSession();
        } catch (CollaborationException ex) {
            debug("Error closing session: " + ex);
        } finally {
            // Being in finally, the move to the error state also happens when closeSession throws
            // an unchecked exception.
            setNextState(getErrorState());
        }
    }
    
    @Override
    public void sendPayload(String to, String xml) throws CollaborationException {
        localQueue().sendPayload(to, xml);
        graphProvider().addToResolverQueue(Collections.singleton(xml));
    }
    
    @Override
    public void updateStatus(ParticipantPresence presence, String message) throws CollaborationException {
        debug("Ignoring status update");
    }

    @Override
    public void payloadsReceived(PayloadCollection payloads) {
        debug("Ignoring payload of type " + payloads.typeString());
    }
    
    @Override
    void sessionDropped(Exception e) {
        debug("Ignoring session event");
    }
}
