/*
 * Waits, with a timeout, for room history to finish arriving. On start it sends a history-end
 * message addressed to this client's own ID. A received signal payload whose action is
 * history-done moves the connection on to the graph merge. Other payloads go to the base handling,
 * and a timeout or an unreadable signal is reported as an error.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Payload;
import com.dalnono.elnero.collab.PayloadCollection;

class StateWaitHistory extends StateConnecting.Timeout {

    public StateWaitHistory() {
    }

    @Override
    protected void onRun() {
        progress(LogMessageLevel.Info, "Waiting for history", 35);
        sendHistoryEndSignal();
        debug("waiting for history");
    }

    @Override
    protected long getTimeout() {
        // Uses the same message timeout from the session info as the other waiting states.
        return sessionInfo().getMessageTimeout();
    }

    @Override
    protected void onTimeout() {
        String msg = "Timeout getting history";
        handleError("", new CollaborationException(msg, false));
    }

    private void sendHistoryEndSignal() {
        try {
            String id = me().getID();
            debug("sending history end message");
            tx().sendPayload(id, HistoryEndMessage.create().toXml());
        }
        catch (CollaborationException ex) {
            // A send failure is reported here, but onRun still goes on to log that it is waiting.
            handleError("Failed to send history end message", ex);
        }
    }
    
    @Override
    public void payloadsReceived(PayloadCollection payloads) throws CollaborationException {
        if (isHistoryEndSignal(payloads)) {
            debug("received end history");
            setNextState(new StateGraphMerge());
        }
        else {
            // Payloads other than the end signal, history included, go to the inherited handling.
            super.payloadsReceived(payloads);
        }
    }

    /**
     * Returns false when the batch has no payload returned by first, or when the signal has a
     * different action. A parse failure is reported and also returns false, so waiting continues
     * until the timeout.
     */
    private boolean isHistoryEndSignal(PayloadCollection payloads) {
        Payload payload = payloads.first("signal", true);
        if (payload != null) {
            try {
                SignalMessage signal = SignalMessage.parse(payload.getBody());
                return "history-done".equals(signal.getAction());
            }
            catch (CollaborationException ex) {
                handleError("Unable to parse signal message", ex);
            }
        }
        return false;
    }
}
