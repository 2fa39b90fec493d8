/*
 * Asks one participant for their graph and waits up to the session's graph request timeout. A
 * getgraph response from that participant is unpacked into typed payloads and handed to
 * StateGotGraph. An error reply from that participant, or a timeout, retries with another random
 * participant and one fewer try. Requests from others get a busy reply, and replies from anyone
 * else are logged and ignored, while the base class keeps queueing non-signal payloads.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Participant;
import com.dalnono.elnero.collab.Payload;
import com.dalnono.elnero.collab.PayloadCollection;

public class StateGetPeerGraph extends StateConnecting.Timeout {
    /**
     * Counts the attempts left including this one; StateGetHistoryGraph starts at 3, so at most
     * three requests are sent before giving up.
     */
    private Participant _retrieveFrom;
    private int _retries;
    
    public StateGetPeerGraph(Participant retrieveFrom, int retries) {
        _retrieveFrom = retrieveFrom;
        _retries = retries;
    }

    @Override
    protected void onRun() {
        // A null participant is treated as no one left to ask; both give-up cases go to
        // handleError with an empty prefix.
        if(_retrieveFrom == null) {
            handleError("", new CollaborationException("Everyone left.", false));
        }
        else if(_retries <= 0) {
            handleError("", new CollaborationException("Retries exceeded. Giving up.", false));
        }
        else {
            progress(LogMessageLevel.Info, String.format("Requesting graph from %s. %d tries left.", _retrieveFrom.getName(), _retries), 50);
            sendGraphRequest(_retrieveFrom);
        }
    }
    
    @Override
    protected long getTimeout() {
        return sessionInfo().getGraphRequestTimeout();
    }

    @Override
    protected void onTimeout() {
        debug("timeout exceeded");
        // The timeout is in milliseconds; for example 30000 shows as (int)(30000 / 1000f) = 30
        // seconds in the message.
        progress(LogMessageLevel.Warning, String.format("Timeout of %ds exceeded while waiting for graph from %s", (int)(getTimeout() / 1000f), _retrieveFrom.getName()));
        retry();
    }
    
    @Override
    public void payloadsReceived(PayloadCollection payloads) throws CollaborationException {
        // Calling the base first queues the non-signal payloads, so live traffic arriving during
        // the wait is kept for later replay.
        super.payloadsReceived(payloads);
        
        Payload signalPayload = payloads.first("signal", false);
        if (signalPayload != null) {
            try {
                SignalMessage signal = SignalMessage.parse(signalPayload.getBody());
                signalReceived(signalPayload.getFrom(), signal);
            } catch (CollaborationException ex) {
                handleError("Cannot parse signal message", ex);
            }
        }
    }
    
    private void signalReceived(Participant from, SignalMessage signal) {
        if ("getgraph".equals(signal.getAction())) {
            switch (signal.getType()) {
                case Error:
                    // An error from anyone but the asked peer is only logged, so a late reply from
                    // a peer asked earlier does not trigger an extra retry.
                    if (from.equals(_retrieveFrom)) {
                        debug("Received error response from " + from.getName());
                        progress(LogMessageLevel.Info, String.format("%s is still waiting for a graph, let's try someone else", from.getName()));
                        retry();
                    } else {
                        debug(String.format("Received error from %s but expected graph from %s", from, _retrieveFrom));
                    }
                    break;
                case Request:
                    debug("Sending busy response to " + from.getName());
                    //We're waiting for another graph
                    sendBusyResponse(from);
                    break;
                case Response:
                    debug("Received graph response from " + from.getName());
                    if (from.equals(_retrieveFrom)) {
                        progress(LogMessageLevel.Info, String.format("Graph received from %s", from.getName()), 70);
                        //TODO: Handle the case when we've also received history
                        PayloadCollection graph = createPayloads(from, (RequestGraphMessage) signal);
                        setNextState(new StateGotGraph(graph));
                    } else {
                        debug(String.format("Received graph from %s but expected graph from %s", from, _retrieveFrom));
                    }
                    break;
            }
        }
    }
    
    private void sendGraphRequest(Participant to) {
        try {
            tx().sendPayload(to.getID(), RequestGraphMessage.request().toXml());
        } catch (CollaborationException ex) {
            handleError("Failed to send graph request", ex);
        }
    }
    
    private void sendBusyResponse(Participant to) {
        try {
            tx().sendPayload(to.getID(), SignalMessage.createErrorResponse("getgraph", 503, "busy").toXml());
        } catch (CollaborationException ex) {
            handleError("Failed to send busy response", ex);
        }
    }
    
    /**
     * Every part takes the sender's last transaction ID as its payload ID and uses the constructor
     * without a timestamp, unlike the history path, which copies the start message's timestamp;
     * null fields are skipped.
     */
    private PayloadCollection createPayloads(Participant from, RequestGraphMessage signal) {
        PayloadCollection.List list = new PayloadCollection.List();
        String id = signal.getLastTransactionID();
        addPayload(list, id, from, "icons", signal.getIcons());
        addPayload(list, id, from, "especs", signal.getEntitySpecs());
        addPayload(list, id, from, "lspecs", signal.getLinkSpecs());
        addPayload(list, id, from, "xaction", signal.getGraph());
        addPayload(list, id, from, "layouts", signal.getLayoutSettings());
        addPayload(list, id, from, "collect", signal.getCollectionSettings());
        return list;
    }
    
    private void addPayload(PayloadCollection.List list, String id, Participant from, String type, String body) {
        if(body != null) {
            list.add(new Payload(id, from, type, body));
        }
    }
    
    /**
     * Builds a fresh state with its own timer and one fewer try; with 1 left the next state has 0
     * and gives up in onRun without sending.
     */
    private void retry() {
        Participant next = participants().chooseRandom(_retrieveFrom);
        setNextState(new StateGetPeerGraph(next, _retries - 1));
    }
}
