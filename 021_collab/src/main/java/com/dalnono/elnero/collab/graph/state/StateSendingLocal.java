package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;

class StateSendingLocal extends StateConnecting {

    @Override
    protected void run() {
        progress(LogMessageLevel.Info, "Sending local changes", 80);
        debug("sending local changes");
        try {
            for (TxQueue.Entry entry : localQueue().getPayloads()) {
                tx().sendPayload(entry.getTo(), entry.getBody());
            }
            setNextState(new StateApplyLiveQueue());
        }
        catch (CollaborationException ex) {
            handleError("Error sending local changes", ex);
        }
        finally {
            // The local queue is emptied even when sending fails part way, so entries that were
            // not sent are dropped.
            localQueue().clear();
        }
    }
}
