/*
 * Running state once the graph is in sync. On entry it hands any live payloads queued during the
 * download to the receiver and reports 100 percent progress. From then on, outgoing payloads and
 * status updates go straight to the transmitter, and incoming batches go to the receiver unless
 * they contain a signal. A getgraph request is answered with a snapshot of the local graph when
 * one exists, otherwise with a 503 busy error, which makes the asking peer's StateGetPeerGraph
 * move on to another participant.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Participant;
import com.dalnono.elnero.collab.ParticipantPresence;
import com.dalnono.elnero.collab.Payload;
import com.dalnono.elnero.collab.PayloadCollection;
import com.dalnono.elnero.collab.graph.GraphSnapshot;
import com.dalnono.elnero.util.NormalException;

public class StateConnected extends AbstractConnectionState {
    public StateConnected() {
        super(ConnectionStatus.Connected, true);
    }

    @Override
    protected void run() {
        //Some messages may have been queued by the message passer while
        //a remote graph was downloaded
        PayloadCollection livePayloads = liveQueue().payloads();
        // The queue is cleared only when delivery succeeds; on error it keeps its contents and
        // handleError is called.
        if (!livePayloads.isEmpty()) {
            try {
                rx().payloadsReceived(livePayloads);
                liveQueue().clear();
            } catch (CollaborationException ex) {
                handleError("Error handling live payload", ex);
            }
        }
        debug("connected");
        progress(LogMessageLevel.Info, "Connection established", 100);
    }

    @Override
    public void sendPayload(String to, String xml) throws CollaborationException {
        tx().sendPayload(to, xml);
    }
    
    @Override
    public void payloadsReceived(PayloadCollection payloads) {
        // A batch containing a signal is handled as that signal alone, and its other payloads are
        // not passed to the receiver.
        Payload signalPayload = payloads.first("signal", false);
        if (signalPayload != null) {
            try {
                SignalMessage signal = SignalMessage.parse(signalPayload.getBody());
                if (signal != null) {
                    signalReceived(signalPayload.getFrom(), signal);
                }
            } catch (CollaborationException ex) {
                handleError("Cannot parse signal message", ex);
            }
        } else {
            try {
                rx().payloadsReceived(payloads);
            } catch (CollaborationException ex) {
                handleError("Error handling payload", ex);
            }
        }
    }
    
    private void signalReceived(Participant from, SignalMessage signal) {
        if("getgraph".equals(signal.getAction()) && signal.getType() == SignalMessage.Type.Request) {
            debug("Received graph request from " + from.getName());
            // A failed graph send is only printed, not passed to handleError, so this state stays
            // connected and the requester gets no reply from this call.
            if(graphProvider().hasGraph()) {
                try {
                    debug("sending graph");
                    sendGraph(from.getID());
                } catch (CollaborationException ex) {
                    NormalException.showStackTrace(ex);
                }
            } else {
                debug("Don't have a graph to send");
                sendBusyResponse(from);
            }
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
    
    /**
     * All seven fields come from one snapshot object; on the requesting side
     * StateGetPeerGraph.createPayloads turns each non-null field back into a payload whose ID is
     * the last transaction ID. When createSnapshot returns null nothing is sent.
     */
    private void sendGraph(String to) throws CollaborationException {
        GraphSnapshot snapshot = graphProvider().createSnapshot();
        if(snapshot != null) {
            tx().sendPayload(
                    to, 
                    RequestGraphMessage.response(
                        snapshot.getLastTransactionID(),
                        snapshot.getTransactions(), 
                        snapshot.getEntitySpecs(), 
                        snapshot.getLinkSpecs(), 
                        snapshot.getIcons(), 
                        snapshot.getLayoutSettings(), 
                        snapshot.getCollectionSettings()).toXml()
                    );
        }
    }
}
