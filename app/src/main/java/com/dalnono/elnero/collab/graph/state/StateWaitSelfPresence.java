/*
 * Waits, with a timeout, for the room to report this client's own presence. On that event it
 * checks the state machine's version and then its key, and fails on either. Otherwise the room
 * status code picks the path. Any code other than None is treated as an empty room: the room is
 * configured if it was just created, the session ID is sent, and the initial graph comes later.
 * None leads to waiting for history. Either way the session-ID wait comes next.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.ParticipantEvent;
import com.dalnono.elnero.collab.RoomStatusCode;
import com.dalnono.elnero.collab.session.SessionID;

public class StateWaitSelfPresence extends StateConnecting.Timeout {

    /**
     * Received from StateInitSession, replaced by sessionIDChanged, and passed on to
     * StateWaitSessionID.
     */
    private SessionID _sessionId = null;

    public StateWaitSelfPresence(SessionID sessionId) {
        _sessionId = sessionId;
    }

    @Override
    protected void onRun() {
        progress(LogMessageLevel.Info, "Waiting for room", 15);
        debug("waiting for self presence");
    }

    @Override
    protected long getTimeout() {
        return sessionInfo().getMessageTimeout();
    }

    @Override
    protected void onTimeout() {
        String msg = "Timeout waiting for presence";
        handleError("", new CollaborationException(msg, false));
    }

    @Override
    void sessionIDChanged(SessionID id) {
        _sessionId = id;
    }

    @Override
    public void participantEventReceived(ParticipantEvent event) throws CollaborationException {
        // Inherited handling runs first, before any check or state change.
        super.participantEventReceived(event);
        
        ConnectionController stateMachine = getStateMachine();
        // The version is checked before the key, so an old version is reported even when the key
        // also differs.
        if(!stateMachine.isVersionValid()) {
            String msg = "Your version of Elnero is too old to connect to the shared graph.";
            handleError("", new CollaborationException(msg, false));
        }
        else if (!stateMachine.isKeyValid()) {
            String msg = "Your security key does not match the one used for the existing session or you are not using the same amount of bits for encryption.";
            handleError("", new CollaborationException(msg, false));
        }
        else {
            StateConnecting nextState;
            // Passed on as sessionCreated; when it is true, StateWaitSessionID accepts any ID on
            // reconnect.
            boolean roomCreated = event.getRoomStatusCode() == RoomStatusCode.RoomCreated;
            if (event.getRoomStatusCode() != RoomStatusCode.None) {
                progress(LogMessageLevel.Info, roomCreated ? "Room needs configuring" : "Room already configured");
                if (roomCreated) {
                    // Configuration happens only for a newly created room, and always before the
                    // session ID is sent.
                    stateMachine.configureSession(getCallback());
                }
                stateMachine.sendSessionID(getCallback());

                progress(LogMessageLevel.Info, "Room is empty, no sync required");
                nextState = new StateSendInitialGraph();
            }
            else {
                nextState = new StateWaitHistory();
            }

            setNextState(new StateWaitSessionID(nextState, roomCreated, _sessionId));
        }
    }
}
