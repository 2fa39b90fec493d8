/*
 * Base for the connection states driven by ConnectionController. Each state gets short accessors
 * to the controller's queues, handlers, participants and session data. Incoming participant events
 * and messages are forwarded to the controller's RxHandler. Sending, status updates and received
 * payloads do nothing here except log an informational line, so a state that must handle them
 * overrides those methods. Errors are reported through handleError, which logs the error, reports
 * progress and falls back to StateDisconnecting.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Participant;
import com.dalnono.elnero.collab.ParticipantEvent;
import com.dalnono.elnero.collab.ParticipantPresence;
import com.dalnono.elnero.collab.PayloadCollection;
import com.dalnono.elnero.collab.RxHandler;
import com.dalnono.elnero.collab.TxHandler;
import com.dalnono.elnero.collab.graph.GraphProvider;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.collab.session.SessionID;

import java.util.logging.Level;
import java.util.logging.Logger;

abstract class AbstractConnectionState extends AbstractState<ConnectionController>
        implements TxHandler, RxHandler {

    /**
     * The connection status this state stands for, fixed at construction.
     */
    private final ConnectionStatus _status;

    static {
        // Runs once when the class is initialized, so SignalMessage knows both message types
        // before any subclass instance is built.
        SignalMessage.<RequestGraphMessage>register("getgraph", RequestGraphMessage.class);
        SignalMessage.<HistoryEndMessage>register("history-done", HistoryEndMessage.class);
    }

    public AbstractConnectionState(ConnectionStatus status, boolean isEndState) {
        super(isEndState);
        _status = status;
    }

    protected RxHandler rx() {
        return getStateMachine().getRxHandler();
    }

    protected TxHandler tx() {
        return getStateMachine().getTxHandler();
    }

    protected TxQueue localQueue() {
        return getStateMachine().getLocalQueue();
    }

    protected RxQueue liveQueue() {
        return getStateMachine().getLiveQueue();
    }

    protected RxQueue historyQueue() {
        return getStateMachine().getHistoryQueue();
    }

    protected String lastAppliedTransactionID() {
        return getStateMachine().getLastAppliedTransactionID();
    }

    protected ParticipantPool participants() {
        return getStateMachine().getParticipants();
    }

    protected GraphProvider graphProvider() {
        return getStateMachine().getGraphProvider();
    }

    protected boolean isReconnect() {
        return getStateMachine().isReconnect();
    }

    protected CollaborationSessionInfo sessionInfo() {
        return getStateMachine().getSessionInfo();
    }

    protected Participant me() {
        return getStateMachine().getMe();
    }

    protected ConnectionStatus getConnectionStatus() {
        return _status;
    }

    /**
     * The fallback state for errors is the controller's initial state.
     */
    protected AbstractState getErrorState() {
        return getStateMachine().getInitialState();
    }

    /**
     * An interrupt only ends the wait early; no exception reaches the caller.
     */
    protected void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * A null cause is a plain drop and goes straight to StateDisconnecting. A non-null cause is
     * recorded as the run's error through handleError, which also ends in StateDisconnecting.
     */
    void sessionDropped(Exception e) {
        debug("Session dropped " + e);
        progress(LogMessageLevel.Warning, "Session dropped");

        if (e != null) {
            handleError("Session dropped", e);
        } else {
            setNextState(new StateDisconnecting());
        }
    }

    /**
     * No-op hook for subclasses to override.
     */
    void sessionIDChanged(SessionID id) {
        //do nothing
    }

    /**
     * Builds a "message: cause" text for both the debug log and the progress report. For example,
     * "Session dropped" with an exception message of "timeout" gives "Session dropped: timeout".
     * With a null message only the exception text is used. The error then goes to the machine with
     * StateDisconnecting as the fallback.
     */
    protected void handleError(String message, Exception e) {
        StringBuilder buffer = new StringBuilder();

        if (message != null) {
            buffer.append(message);
        }

        if (buffer.length() > 0) {
            buffer.append(": ");
        }

        buffer.append(e.getMessage());

        String msg = buffer.toString();
        debug(msg);

        progress(LogMessageLevel.Error, msg);

        handleError(e, new StateDisconnecting());
    }

    @Override
    public void participantEventReceived(ParticipantEvent pe) throws CollaborationException {
        rx().participantEventReceived(pe);
    }

    @Override
    public void showMessage(LogMessageLevel logLevel, String xml) {
        rx().showMessage(logLevel, xml);
    }

    @Override
    public void sendPayload(String sender, String stringAsXML) throws CollaborationException {
        illegalState();
    }

    @Override
    public void updateStatus(ParticipantPresence status, String dataAsXML) throws CollaborationException {
        illegalState();
    }

    @Override
    public void payloadsReceived(PayloadCollection rxPayloads) throws CollaborationException {
        illegalState();
    }

    /**
     * Only logs: it neither throws nor changes state.
     */
    protected void illegalState() {
        Logger.getLogger(getClass().getName()).log(Level.INFO, String.format("Nothing should happen in the %s state", getClass().getSimpleName()));
    }
}
