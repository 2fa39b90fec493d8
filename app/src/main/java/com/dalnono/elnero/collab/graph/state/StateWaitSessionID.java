/*
 * Waits, with a timeout, for the session ID and then enters the state chosen by the previous step.
 * An ID already known at start is processed at once; otherwise sessionIDChanged handles it when it
 * arrives. On a reconnect to a room that this connection did not create, the incoming ID must
 * equal the one the state machine already holds, or connecting fails. In every other case the ID
 * is stored and the chosen state follows.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.SessionID;

public class StateWaitSessionID extends StateConnecting.Timeout {

    private StateConnecting _nextState;
    /**
     * True when the previous step saw a newly created room; it turns off the ID match check.
     */
    private boolean _sessionCreated;
    private SessionID _sessionId;

    StateWaitSessionID(StateConnecting nextState, boolean sessionCreated, SessionID sessionId) {
        _nextState = nextState;
        _sessionCreated = sessionCreated;
        _sessionId = sessionId;
    }

    @Override
    protected void onRun() {
        progress(LogMessageLevel.Info, "Waiting for session information", 25);
        debug("waiting for session ID");
        // Handles an ID that arrived during the earlier states, because it may not be sent again.
        if (_sessionId != null) {
            sessionIDChanged(_sessionId);
        }
    }

    @Override
    protected long getTimeout() {
        return sessionInfo().getMessageTimeout();
    }

    @Override
    protected void onTimeout() {
        String msg = "Timeout waiting for session ID";
        handleError("", new CollaborationException(msg, false));
    }

    @Override
    void sessionIDChanged(SessionID id) {
        boolean acceptIDChange = true;

        if (isReconnect() && !_sessionCreated) {
            SessionID localID = getStateMachine().getSessionID();
            debug(String.format("Reconnect with local session ID %s and remote ID %s", localID, id));
            // Example: local ID X with remote ID X is accepted; local ID X with remote ID Y goes
            // to handleError and the next state is never set.
            acceptIDChange = id.equals(localID);
        }

        if (acceptIDChange) {
            debug("setting session ID to " + id);
            getStateMachine().setSessionID(id);
            setNextState(_nextState);
        }
        else {
            handleError("Incompatible session IDs", new CollaborationException(
                    "This graph is part of an older session that used to be hosted in the same "
                    + "chat room. Please connect with a new graph.", false));
        }
    }
}
