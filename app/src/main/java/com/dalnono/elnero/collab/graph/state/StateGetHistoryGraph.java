/*
 * First sync attempt: looks for a "start" payload among the queued history and live payloads and,
 * if one is found, builds a graph from it plus the payloads after it and moves to StateGotGraph.
 * Otherwise it picks a random participant and moves to StateGetPeerGraph with 3 tries. A start
 * message that fails to parse is logged and treated as no sync point.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Participant;
import com.dalnono.elnero.collab.Payload;
import com.dalnono.elnero.collab.PayloadCollection;
import com.dalnono.elnero.collab.graph.StartGraphMessage;

class StateGetHistoryGraph extends StateConnecting {
    public StateGetHistoryGraph() {
    }
    
    @Override
    protected void run() {
        progress(LogMessageLevel.Info, "Attempting history graph sync", 55);
        
        debug("attempting to build graph from history");
        PayloadCollection syncPoint = null;
        try {
            // History payloads are passed to create ahead of live ones.
            syncPoint = getSyncPoint(PayloadCollection.create(historyQueue().payloads(), liveQueue().payloads()));
        } catch (CollaborationException ex) {
            debug("Error parsing start message: " + ex);
        }
        // Both queues are cleared only on success, since their contents are now part of syncPoint;
        // on the fallback path they are kept for the later states.
        if(syncPoint != null) {
            debug("found history sync point");
            liveQueue().clear();
            historyQueue().clear();
            setNextState(new StateGotGraph(syncPoint));
        }
        else {
            debug("no history sync point found");
            ParticipantPool participants = participants();
            Participant p = participants.chooseRandom();
            setNextState(new StateGetPeerGraph(p, 3));
        }
    }
    
    /**
     * Trace: for [a, start, b, c], a is skipped, start is expanded into its graph parts, then b
     * and c are appended. A second start later on is itself appended, followed by its own parts,
     * without restarting the list. Returns null when no start is present.
     */
    private PayloadCollection getSyncPoint(PayloadCollection payloads) throws CollaborationException {
        boolean startSync = false;
        PayloadCollection.List list = new PayloadCollection.List();
        for(Payload p : payloads) {
            //TODO: What if we get duplicates? Take the latest.
            if(startSync) {
                list.add(p);
            }
            // The first start itself is not added, because startSync is still false when the add
            // check runs; only its expanded parts are.
            if(p.isType("start")) {
                startSync = true;
                parseStart(p, list);
            }
        }
        if(startSync) {
            return list;
        }
        else {
            return null;
        }
    }
    
    private void parseStart(Payload start, PayloadCollection.List list) throws CollaborationException {
        StartGraphMessage msg = StartGraphMessage.parse(start.getBody());
        addPayload(start, "icons", msg.getIcons(), list);
        addPayload(start, "especs", msg.getEntitySpecs(), list);
        addPayload(start, "lspecs", msg.getLinkSpecs(), list);
        addPayload(start, "xaction", msg.getTransactions(), list);
        addPayload(start, "layouts", msg.getLayoutSettings(), list);
        addPayload(start, "collect", msg.getCollectionSettings(), list);
    }
    
    /**
     * Each part carries the start payload's ID, sender and timestamp; null fields produce no
     * payload.
     */
    private void addPayload(Payload start, String type, String body, PayloadCollection.List list) {
        if(body != null) {
            list.add(new Payload(start.getID(), start.getFrom(), type, body, start.getTimestamp()));
        }
    }
}
