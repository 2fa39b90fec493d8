/*
 * Runs when the room is treated as empty. It sends a start payload with an empty body, then the
 * local graph if the provider has one, and moves on to applying the live queue. An error while
 * sending goes to handleError instead.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.PayloadHelper;

class StateSendInitialGraph extends StateConnecting {

    @Override
    protected void run() {
        try {
            debug("sending initial graph");
            progress(LogMessageLevel.Info, "Sending initial graph", 80);
            tx().sendPayload(null, PayloadHelper.createPayload("start", ""));
            if (graphProvider().hasGraph()) {
                graphProvider().sendInitialGraph();
            }
            setNextState(new StateApplyLiveQueue());
        }
        catch (CollaborationException ex) {
            handleError("Error sending graph start message", ex);
        }
    }
}
