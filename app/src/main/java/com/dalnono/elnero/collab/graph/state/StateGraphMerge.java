/*
 * Tries to catch up on the shared graph by replaying only the history that follows the last
 * transaction this client applied. run looks up that transaction's ID in the history queue. If it
 * is found, the payloads after it and then the live queue go to the receiver, both queues are
 * cleared, and the state waits for the Swing event thread before moving on to sending local
 * changes. If the ID is absent, it falls back to fetching the whole history graph.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Payload;
import com.dalnono.elnero.collab.PayloadCollection;
import com.dalnono.elnero.collab.session.PayloadHelper;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;

class StateGraphMerge extends StateConnecting {

    /**
     * Written by the event-thread task in waitForEDT and read by the waiting state thread, always
     * under the state machine's monitor, so the wait loop sees the change.
     */
    private volatile boolean _transactionsDone = false;

    @Override
    protected void run() {
        progress(LogMessageLevel.Info, "Attempting graph sync", 45);
        String id = lastAppliedTransactionID();
        debug("starting sync with ID " + id);
        PayloadCollection syncPoint = getSyncPoint(historyQueue().payloads(), id);
        if (syncPoint != null) {
            try {
                debug("found sync point");
                rx().payloadsReceived(syncPoint);
                // The live queue is passed after the history suffix, so older payloads reach the
                // receiver first.
                rx().payloadsReceived(liveQueue().payloads());
                historyQueue().clear();
                liveQueue().clear();
                // Blocks until every task already queued on the Swing event thread has run, so the
                // next state starts only after those tasks.
                waitForEDT();
                setNextState(new StateSendingLocal());
            }
            catch (CollaborationException ex) {
                handleError("Error applying sync", ex);
            }
        }
        else {
            debug("no sync point found - retrieving graph");
            setNextState(new StateGetHistoryGraph());
        }
    }
    
    /**
     * Returns the payloads after the first one whose ID equals id, not counting the match itself,
     * or null when none matches. Example: with IDs A, B, C and id B it returns [C]; with id C it
     * returns an empty list, not null; with id D it returns null, which makes run fetch the whole
     * graph.
     */
    private PayloadCollection getSyncPoint(PayloadCollection payloads, String id) {
        boolean startSync = false;
        PayloadCollection.List list = new PayloadCollection.List();
        for (Payload p : payloads) {
            if (startSync) {
                debug(String.format("history to apply: %s - %s", p.getType(), p.getID()));
                list.add(p);
            }
            if (p.getID().equals(id)) {
                startSync = true;
            }
        }
        if (!startSync) {
            return null;
        }
        return list;
    }
    
    private Collection<String> getTransactions(Collection<TxQueue.Entry> localQueue) throws CollaborationException {
        ArrayList<String> batches = new ArrayList<>();
        for (TxQueue.Entry entry : localQueue) {
            if (PayloadHelper.isType("xaction", entry.getBody())) {
                batches.add(entry.getBody());
            }
        }
        return batches;
    }

    private void waitForEDT() {
        // Resets the flag so that a true value left over from an earlier call cannot skip this
        // wait.
        _transactionsDone = false;
        final Object waitObj = getStateMachine();
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                synchronized (waitObj) {
                    _transactionsDone = true;
                    waitObj.notifyAll();
                }
            }
        });

        synchronized (waitObj) {
            // Waits in a loop so that a wakeup before the task has run waits again; an interrupt
            // is ignored and waiting resumes.
            while (!_transactionsDone) {
                try {
                    waitObj.wait();
                }
                catch (InterruptedException ex) {
                }
            }
        }
    }
}
