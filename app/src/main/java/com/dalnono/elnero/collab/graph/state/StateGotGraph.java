/*
 * Applies a graph obtained from history or from a peer, then moves to StateApplyLiveQueue. Without
 * a local graph the payloads just go to the receiver. With one, the resolver is reset and the
 * remote graph either replaces the local one, on reconnect, followed by resending the local queue,
 * or is merged into it.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.PayloadCollection;

class StateGotGraph extends StateConnecting {
    private final PayloadCollection _graph;
    
    public StateGotGraph(PayloadCollection graph) {
        _graph = graph;
    }

    @Override
    protected void run() {
        try {
            if(graphProvider().hasGraph()) {
                graphProvider().resetResolver();
                // On reconnect the remote copy wins; payloads held in the local queue during the
                // connecting or disconnecting states are resent only after the replace.
                if(isReconnect()) {
                    progress(LogMessageLevel.Info, "Replacing local graph with remote", 75);
                    debug("replacing local graph with remote");
                    graphProvider().replace(_graph);
                    
                    debug("replaying local changes");
                    sendLocalQueue();
                }
                else {
                    progress(LogMessageLevel.Info, "Merging local graph with remote", 75);
                    debug("merging local graph with remote");
                    graphProvider().merge(_graph);
                }
            }
            else {
                progress(LogMessageLevel.Info, "Received remote graph", 75);
                debug("received remote graph");
                rx().payloadsReceived(_graph);
            }
            setNextState(new StateApplyLiveQueue());
        } catch (CollaborationException ex) {
            handleError("Error applying received graph", ex);
        }
    }

    /**
     * Entries are sent in queue order and the queue is cleared only after every send succeeds; a
     * failure leaves it whole, so entries already sent would go out again on a later replay.
     */
    private void sendLocalQueue() throws CollaborationException {
        for(TxQueue.Entry entry : localQueue().getPayloads()) {
            tx().sendPayload(entry.getTo(), entry.getBody());
        }
        localQueue().clear();
    }
}
