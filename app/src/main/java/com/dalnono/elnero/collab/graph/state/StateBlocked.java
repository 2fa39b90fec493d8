/*
 * Connection state with status Blocked: outgoing payloads and status updates go straight to the
 * transmitter, but incoming data is not applied. A batch that contains a signal is handled only as
 * a signal, and a getgraph request is answered with a 503 "busy" error. In any other batch the
 * non-signal payloads are parked in the live queue for later replay.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Participant;
import com.dalnono.elnero.collab.ParticipantPresence;
import com.dalnono.elnero.collab.Payload;
import com.dalnono.elnero.collab.PayloadCollection;

public class StateBlocked extends AbstractConnectionState {
    public StateBlocked() {
        super(ConnectionStatus.Blocked, true);
    }

    @Override
    protected void run() {
        debug("blocked");
    }

    @Override
    public void sendPayload(String to, String xml) throws CollaborationException {
        tx().sendPayload(to, xml);
    }
    
    @Override
    public void payloadsReceived(PayloadCollection payloads) {
        // Only the first signal in the batch is looked at, and when one exists the rest of that
        // batch, non-signal payloads included, is not queued.
        Payload signalPayload = payloads.first("signal", false);
        if (signalPayload != null) {
            try {
                // parse can return null for an unregistered action, and such a signal is ignored.
                SignalMessage signal = SignalMessage.parse(signalPayload.getBody());
                if (signal != null) {
                    signalReceived(signalPayload.getFrom(), signal);
                }
            } catch (CollaborationException ex) {
                handleError("Cannot parse signal message", ex);
            }
        } else {
            //Just queue whatever else might come in
            for (Payload payload : payloads) {
                if (!payload.isType("signal")) {
                    debug(String.format("queueing live: %s - %s", payload.getType(), payload.getID()));
                    liveQueue().add(payload);
                }
            }
        }
    }
    
    private void signalReceived(Participant from, SignalMessage signal) {
        // Responses, errors and requests for any other action are dropped without a reply.
        if("getgraph".equals(signal.getAction()) && signal.getType() == SignalMessage.Type.Request) {
            debug("Received graph request from " + from.getName());
            sendBusyResponse(from);
        }
    }
    
    private void sendBusyResponse(Participant to) {
        try {
            tx().sendPayload(to.getID(), SignalMessage.createErrorResponse("getgraph", 503, "busy").toXml());
        } catch (CollaborationException ex) {
            handleError("Failed to send busy response", ex);
        }
    }

    @Override
    public void updateStatus(ParticipantPresence presence, String message) throws CollaborationException {
        tx().updateStatus(presence, message);
    }
}
