package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;

import java.util.Iterator;

class StateSendingLocal extends StateConnecting {

    @Override
    protected void run() {
        progress(LogMessageLevel.Info, "Sending local changes", 80);
        debug("sending local changes");
        boolean sent = false;
        try {
            Iterator<TxQueue.Entry> entries = localQueue().getPayloads().iterator();
            while (entries.hasNext()) {
                TxQueue.Entry entry = entries.next();
                tx().sendPayload(entry.getTo(), entry.getBody());
                entries.remove();
            }
            sent = true;
            setNextState(new StateApplyLiveQueue());
        }
        catch (CollaborationException ex) {
            handleError("Error sending local changes", ex);
        }
        finally {
            // Each entry leaves the queue once sent, and the queue is cleared only once every entry
            // has been sent, so the entries not yet sent are kept when sending fails part way.
            if (sent) {
                localQueue().clear();
            }
        }
    }
}
