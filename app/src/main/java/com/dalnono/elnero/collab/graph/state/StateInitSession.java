/*
 * Makes the first connecting step: it reports progress, opens the session through the state
 * machine and then waits for this client's own room presence. It passes on whatever session ID
 * sessionIDChanged recorded meanwhile, and an error opening the session goes to handleError.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.SessionID;

public class StateInitSession extends StateConnecting {
    /**
     * Stays null unless a session ID arrives while this state is active.
     */
    private SessionID _sessionId = null;

    @Override
    protected void run() {
        try {
            progress(LogMessageLevel.Info, "Starting connection", 5);
            debug("initializing session");
            getStateMachine().openSession(getCallback());
            setNextState(new StateWaitSelfPresence(_sessionId));
        }
        catch (CollaborationException ex) {
            handleError("Error initializing session", ex);
        }
    }

    @Override
    void sessionIDChanged(SessionID id) {
        _sessionId = id;
    }
}
