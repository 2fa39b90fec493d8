/*
 * Drives one collaboration connection as a state machine, with each state object deciding how
 * calls and incoming events are handled. connect or reconnect builds a session through
 * CollaborationSessionManager and wires listeners to it. They then run the machine from
 * StateInitSession, and the states call back into openSession, configureSession and sendSessionID
 * while Connecting, and closeSession while Disconnecting. Session callbacks for payloads,
 * participant events, drops, session ID changes and log messages are forwarded to the current
 * state. Each state change is mapped to a ConnectionStatus and announced to listeners. The
 * controller holds the state the states share: live and history receive queues, the local send
 * queue, the session ID and the last applied transaction ID.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.conn.ConnectionException;
import com.dalnono.elnero.chatapi.conn.ConnectionHandler;
import com.dalnono.elnero.chatapi.conn.ConnectionInfo;
import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.chatapi.conn.ConnectionStatusEvent;
import com.dalnono.elnero.chatapi.conn.ConnectionStatusListener;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Participant;
import com.dalnono.elnero.collab.ParticipantEvent;
import com.dalnono.elnero.collab.ParticipantPresence;
import com.dalnono.elnero.collab.PayloadCollection;
import com.dalnono.elnero.collab.RxHandler;
import com.dalnono.elnero.collab.TxHandler;
import com.dalnono.elnero.collab.analytics.ShareGraphEvent;
import com.dalnono.elnero.collab.graph.GraphProvider;
import com.dalnono.elnero.collab.graph.GraphSnapshot;
import com.dalnono.elnero.collab.session.CollaborationMessageListener;
import com.dalnono.elnero.collab.session.CollaborationParticipantListener;
import com.dalnono.elnero.collab.session.CollaborationPayloadListener;
import com.dalnono.elnero.collab.session.CollaborationSession;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.collab.session.CollaborationSessionListener;
import com.dalnono.elnero.collab.session.CollaborationSessionManager;
import com.dalnono.elnero.collab.session.SessionID;
import com.dalnono.elnero.collab.session.SessionIDListener;

import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Utilities;

public class ConnectionController extends AbstractStateMachine<AbstractConnectionState, ConnectionException> implements TxHandler, ConnectionHandler {
    private final static Logger LOG = Logger.getLogger(ConnectionController.class.getName());
    private CollaborationSession _session;
    private CollaborationSessionInfo _info;
    private RxHandler _rx;
    private final TxHandler _tx;
    private final LinkedList<ConnectionStatusListener> _listeners = new LinkedList<>();
    private final LinkedList<SessionIDListener> _sessionIdlisteners = new LinkedList<>();
    private ConnectionStatus _status = ConnectionStatus.None;
    /**
     * Starting state handed to the states through getInitialState: StateNew for a first connect,
     * and StateOffline for a reconnect or once Connected has been reached.
     */
    private AbstractConnectionState _initialState;
    private GraphProvider _graphProvider;
    private final RxQueue _liveQueue;
    private final RxQueue _historyQueue;
    private final TxQueue _localQueue;
    /**
     * Set by TransactionRecorder to the ID of the last payload in each non-empty batch passed to
     * the RX delegate. It stays null until such a batch arrives.
     */
    private String _lastTransactionID = null;
    /**
     * Default provider, so _graphProvider is never null before setGraphProvider is called. Only
     * hasGraph works on it; every other method throws.
     */
    private final GraphProvider EMPTY_GRAPH_PROVIDER = new EmptyGraphProvider();
    /**
     * True only for the reconnect path. createSession uses it to send the RECONNECT analytics
     * event, and states read it through isReconnect.
     */
    private boolean _reconnect;
    private SessionID _sessionID;
    /**
     * Volatile, so a write made on one thread is visible to readers on other threads.
     * closeSessionSafely sets it, and reaching Connected clears it.
     */
    private volatile boolean _wasManualDisconnect = false;
    private MessageListener _msgListener;

    public ConnectionController() {
        // The machine starts in StateNew with status None. Status changes only through
        // onStateChanged.
        super(new StateNew());
        // SessionAdapter reads _session at each call, so it always sends through the most recently
        // created session.
        _tx = new SessionAdapter();
        _liveQueue = new RxQueue();
        _historyQueue = new RxQueue();
        _localQueue = new TxQueue();
        _graphProvider = EMPTY_GRAPH_PROVIDER;
    }

    /**
     * Supply an RX handler the will handle the incoming payloads.
     *
     * @param delegate
     */
    public void setRxHandler(RxHandler delegate) {
        // Wraps the delegate so that _lastTransactionID is updated before each non-empty batch
        // reaches it.
        _rx = new TransactionRecorder(delegate);
    }

    public RxHandler getRxHandler() {
        return _rx;
    }

    /**
     * Supply some means of getting the current graph.
     *
     * @param graphProvider
     */
    public synchronized void setGraphProvider(GraphProvider graphProvider) {
        _graphProvider = graphProvider;
    }

    public synchronized GraphProvider getGraphProvider() {
        return _graphProvider;
    }

    /**
     * Establish a new connection based on the specified connection info.
     *
     * @param info
     * @param cb
     * @throws ConnectionException
     */
    @Override
    public void connect(ConnectionInfo info, ConnectionInitiationCallback cb) throws ConnectionException {
        // Allowed only from status None. It resets the reconnect flag, stores the session info and
        // creates the session before running the states.
        if (getConnectionStatus() == ConnectionStatus.None) {
            _reconnect = false;
            // The info must be a CollaborationSessionInfo, or this cast throws ClassCastException.
            _info = (CollaborationSessionInfo) info;
            _initialState = new StateNew();
            createNewSession(cb);
            run(new StateInitSession(), cb);
            // Checked after run returns. A cancelled attempt closes the session and marks the
            // disconnect as manual.
            if(cb.isCancelled()){
                closeSessionSafely();
            }
        }else{
            throw new IllegalStateException("Connect can only be called when no connection has been established");
        }
    }
    
    @Override
    public void reconnect(ConnectionInitiationCallback cb) throws ConnectionException {
        // Allowed only from Offline. It reuses the _info stored by an earlier connect;
        // createSession throws if there is none.
        if(getConnectionStatus() == ConnectionStatus.Offline){
            _reconnect = true;
            _initialState = new StateOffline();
            createNewSession(cb);
            run(new StateInitSession(), cb);
            if(cb.isCancelled()){
                closeSessionSafely();
            }
        }else{
            throw new IllegalStateException("Connect can only be called when offline");
        }
    }

    /**
     * Detaches the message listener from the previous session before replacing it, so log messages
     * from the old session no longer reach the states.
     */
    private void createNewSession(ConnectionInitiationCallback cb) throws ConnectionException{
        if (_session != null) {
            _session.removeCollaborationMessageListener(_msgListener);
            _msgListener = null;
        }
        _session = createSession(cb);
        if(_session != null){
            _msgListener = new MessageListener();
            _session.addCollaborationMessageListener(_msgListener);
        }
    }
    
    AbstractConnectionState getInitialState(){
        return _initialState;
    }

    /**
     * Disconnect.
     *
     * @throws ConnectionException
     */
    @Override
    public void disconnect() throws ConnectionException {
        // Runs StateDisconnecting with a no-op callback. Calling this when not connected throws
        // IllegalStateException rather than doing nothing.
        if (ConnectionStatus.isConnected(getConnectionStatus())) {
            run(new StateDisconnecting(), new EmptyCallback());
        } else {
            throw new IllegalStateException("Disconnect can only be called when connected");
        }
    }

    /**
     * Toggles only between Connected and Blocked. Any other status is ignored: for example,
     * setBlocked(true) while Connecting does nothing.
     */
    public void setBlocked(boolean blocked) throws ConnectionException {
        if (blocked) {
            if (_status == ConnectionStatus.Connected) {
                run(new StateBlocked(), new EmptyCallback());
            }
        } else {
            if (_status == ConnectionStatus.Blocked) {
                run(new StateConnected(), new EmptyCallback());
            }
        }
    }

    /**
     * Get the current connection status.
     *
     * @return
     */
    @Override
    public ConnectionStatus getConnectionStatus() {
        return _status;
    }

    /**
     * Internal. Raise an event to indicate a change in the connection status.
     *
     * @param old the previous status
     * @param status the new status
     */
    private void fireConnectionStatusChanged(ConnectionStatus old, ConnectionStatus status) {
        LOG.fine(String.format("** %s -> %s", old, status));
        // Entering Connected clears the manual-disconnect flag, so wasManualDisconnect reports
        // false for the new connection.
        if(status == ConnectionStatus.Connected){
            setWasManualDisconnect(false);
        }
        ConnectionStatusEvent evt = new ConnectionStatusEvent(old, status);
        // The creator ID and start date are filled in only once a session ID is known.
        if(_sessionID != null){
            evt.setSessionCreatorID(_sessionID.getCreatorID());
            evt.setSessionStartDate(_sessionID.getStartTime());
        }
        
        // Listeners are notified on the caller's thread. They must not add or remove listeners
        // inside statusChanged, because the LinkedList iterator would throw
        // ConcurrentModificationException.
        for (ConnectionStatusListener listener : _listeners) {
            listener.statusChanged(evt);
        }
    }

    private void fireSessionIDChanged(SessionID oldSessionID, SessionID newSessionID) {
        for (SessionIDListener sessionIDListener : _sessionIdlisteners) {
            // Only the new ID is handed to listeners; it may be null.
            sessionIDListener.sessionIDChanged(newSessionID);
        }
    }

    private void setConnectionStatus(ConnectionStatus status) {
        // No event is fired when the status is unchanged. For example, two consecutive states that
        // both report Connecting produce a single event.
        if (_status != status) {
            ConnectionStatus old = _status;
            _status = status;
            // From the first Connected onward, the initial state becomes StateOffline.
            if(_status == ConnectionStatus.Connected){
                _initialState = new StateOffline();
            }
            fireConnectionStatusChanged(old, status);
        }
    }

    @Override
    protected void onStateChanged(AbstractConnectionState previous, AbstractConnectionState current) {
        // Translates the new state's status into the controller's status, firing an event only on
        // a real change.
        setConnectionStatus(current.getConnectionStatus());
    }

    /**
     * Add a ConnectionStatusListener to receive ConnectionStatusEvents.
     *
     * @param listener
     */
    public void addConnectionStatusListener(ConnectionStatusListener listener) {
        _listeners.add(listener);
    }

    /**
     * Remove a ConnectionStatusListener.
     *
     * @param listener
     */
    public void removeConnectionStatusListener(ConnectionStatusListener listener) {
        _listeners.remove(listener);
    }

    public void addSessionIDListener(SessionIDListener listener) {
        _sessionIdlisteners.add(listener);
    }

    /**
     * Remove a SessionIdListener.
     *
     * @param listener
     */
    public void removeSessionIDListener(SessionIDListener listener) {
        _sessionIdlisteners.remove(listener);
    }

    @Override
    public void updateStatus(ParticipantPresence presence, String message) throws CollaborationException {
        // Outgoing calls go through the current state, so what happens to them depends on that
        // state.
        getCurrentState().updateStatus(presence, message);
    }

    @Override
    public void sendPayload(String to, String xml) throws CollaborationException {
        getCurrentState().sendPayload(to, xml);
    }

    private void handleServerEvent(PayloadCollection payloads) {
        try {
            // Any failure while a state handles a payload batch is turned into a move to
            // StateDisconnecting through handleException.
            getCurrentState().payloadsReceived(payloads);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void handleSessionDropped(Exception e) {
        getCurrentState().sessionDropped(e);
    }
    
    private void handleSessionIDChange(SessionID id){
        getCurrentState().sessionIDChanged(id);
    }

    private void handleParticipantEvent(ParticipantEvent e) {
        try {
            getCurrentState().participantEventReceived(e);
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    private CollaborationSession createSession(ConnectionInitiationCallback cb) throws ConnectionException {
        // Requires the info stored by connect. A reconnect before any connect fails here with a
        // ConnectionException.
        if (_info == null) {
            throw new ConnectionException("Reconnect can only be called after the initial session has been established", false);
        }
        CollaborationSessionManager manager = CollaborationSessionManager.getDefault();
        CollaborationSession session;
        try {
            if (_reconnect) {
                ShareGraphEvent.send(ShareGraphEvent.Trigger.RECONNECT, _info);
            }
            session = manager.createSession(_info, cb);
        } catch (CollaborationException ex) {
            throw new ConnectionException(ex);
        }
        PayloadListener payloadListener = new PayloadListener();
        // Listeners are attached before the session is returned, so its events flow into the
        // handle methods above.
        session.addPayloadListener("*", payloadListener);
        session.addParticipantListener(new ParticipantListener());
        session.addSessionListener(new SessionListener());
        return session;
    }

    void openSession(ConnectionInitiationCallback cb) throws CollaborationException {
        // Guards on the current state's status, so the states can only call this while Connecting;
        // otherwise it throws IllegalStateException.
        if (getCurrentState().getConnectionStatus() == ConnectionStatus.Connecting) {
            CollaborationSessionManager manager = CollaborationSessionManager.getDefault();
            manager.openSession(_session, cb);
        } else {
            throw new IllegalStateException("Init session can only be called from the connecting state");
        }
    }

    void configureSession(ConnectionInitiationCallback cb) throws CollaborationException {
        if (getCurrentState().getConnectionStatus() == ConnectionStatus.Connecting) {
            CollaborationSessionManager manager = CollaborationSessionManager.getDefault();
            manager.configureSession(_session, cb);
        } else {
            throw new IllegalStateException("Configure session can only be called from the connecting state");
        }
    }

    void sendSessionID(ConnectionInitiationCallback cb) throws CollaborationException {
        if (getCurrentState().getConnectionStatus() == ConnectionStatus.Connecting) {
            CollaborationSessionManager manager = CollaborationSessionManager.getDefault();
            // A known session ID is sent again, for example after one has been set from an earlier
            // session. Otherwise a fresh random ID is generated.
            String sessionID = _sessionID != null ? _sessionID.getID() : SessionID.createRandomID();
            manager.sendSessionID(_session, sessionID, cb);
        } else {
            throw new IllegalStateException("Session ID can only be sent from the connecting state");
        }
    }

    void closeSession() throws CollaborationException {
        // Permitted only while the current state reports Disconnecting.
        if (getCurrentState().getConnectionStatus() == ConnectionStatus.Disconnecting) {
            CollaborationSessionManager manager = CollaborationSessionManager.getDefault();
            manager.closeSession(_session);
        } else {
            throw new IllegalStateException("Init session can only be called from the connecting state");
        }
    }

    /**
     * Used after a cancelled connect or reconnect. It flags a manual disconnect first and closes
     * only if not already disconnecting. It swallows every exception, so the caller returns
     * normally.
     */
    private void closeSessionSafely() {
        if(_session != null){
            try {
                setWasManualDisconnect(true);
                if(getCurrentState().getConnectionStatus() != ConnectionStatus.Disconnecting){
                    CollaborationSessionManager manager = CollaborationSessionManager.getDefault();
                    manager.closeSession(_session);
                }
            } catch (Exception e) {
            }
        }
    }
    
    public SessionID getSessionID() {
        return _sessionID;
    }

    public void setSessionID(SessionID id) {
        // A null-aware equality check. Listeners are notified only when the ID actually changes,
        // including to or from null.
        if (!Utilities.compareObjects(_sessionID, id)) {
            SessionID oldSessionID = _sessionID;
            _sessionID = id;
            fireSessionIDChanged(oldSessionID, _sessionID);
        }
    }
    
    public CollaborationSessionInfo getSessionInfo() {
        return _info;
    }
    
    TxHandler getTxHandler() {
        return _tx;
    }

    TxQueue getLocalQueue() {
        return _localQueue;
    }

    ParticipantPool getParticipants() {
        // Builds a new pool from the session's other participants on every call. It requires a
        // session to exist.
        return new ParticipantPool(_session.getOtherParticipants());
    }

    RxQueue getLiveQueue() {
        return _liveQueue;
    }

    RxQueue getHistoryQueue() {
        return _historyQueue;
    }

    String getLastAppliedTransactionID() {
        return _lastTransactionID;
    }
    
    boolean isReconnect(){
        return _reconnect;
    }

    Participant getMe() {
        return _session.getMe();
    }
    
    public boolean wasManualDisconnect(){
        return _wasManualDisconnect;
    }
    
    public void setWasManualDisconnect(boolean wasManualDisconnect) {
        this._wasManualDisconnect = wasManualDisconnect;
    }

    public boolean isDebugMode() {
        // Reports false until connect has stored session info.
        return _info != null ? _info.isDebugSession() : false;
    }

    public boolean isKeyValid(){
        // Delegates to the current session, so a session must have been created first.
        return _session.isKeyValid();
    }

    /**
     * @return True if the session reports the protocol version as valid.
     */
    public boolean isVersionValid(){
        return _session.isVersionValid();
    }

    private static class EmptyGraphProvider implements GraphProvider {

        @Override
        public boolean hasGraph() {
            return false;
        }

        @Override
        public GraphSnapshot createSnapshot() {
            throw new UnsupportedOperationException("Not supported on non-existent graph.");
        }

        @Override
        public void merge(PayloadCollection payloads) {
            throw new UnsupportedOperationException("Not supported on non-existent graph.");
        }

        @Override
        public void replace(PayloadCollection payloads) {
            throw new UnsupportedOperationException("Not supported on non-existent graph.");
        }
        
        @Override
        public void sendInitialGraph() {
            throw new UnsupportedOperationException("Not supported on non-existent graph.");
        }

        @Override
        public void addToResolverQueue(Collection<String> transactions) {
            throw new UnsupportedOperationException("Not supported on non-existent graph.");
        }
        
        @Override
        public void resetResolver(){
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    private class ParticipantListener implements CollaborationParticipantListener {

        @Override
        public void participantEventReceived(ParticipantEvent evt) {
            handleParticipantEvent(evt);
        }
    }

    private class SessionAdapter implements TxHandler {

        @Override
        public void sendPayload(String to, String xml) throws CollaborationException {
            _session.sendPayloadXml(to, xml);
        }

        @Override
        public void updateStatus(ParticipantPresence presence, String message) throws CollaborationException {
            _session.updateStatus(presence, message);
        }
    }

    private class SessionListener implements CollaborationSessionListener {

        @Override
        public void connectionDropped(Exception e) {
            // A dropped connection is logged and then handed to the current state to react to.
            LOG.log(Level.FINE, "Connection dropped {0}", e);
            handleSessionDropped(e);
        }

        @Override
        public void sessionIDChanged(SessionID id) {
            handleSessionIDChange(id);
        }
    }

    /**
     * Decorator that records the last received transaction ID and otherwise passes every call
     * through to the delegate unchanged.
     */
    private class TransactionRecorder implements RxHandler {

        private final RxHandler _delegate;

        public TransactionRecorder(RxHandler delegate) {
            _delegate = delegate;
        }

        @Override
        public void payloadsReceived(PayloadCollection payloads) throws CollaborationException {
            // Empty batches are skipped entirely, neither recorded nor forwarded. A batch with
            // payload IDs a, b and c leaves _lastTransactionID as c.
            if (!payloads.isEmpty()) {
                _lastTransactionID = payloads.last().getID();
                _delegate.payloadsReceived(payloads);
            }
        }

        @Override
        public void participantEventReceived(ParticipantEvent event) throws CollaborationException {
            _delegate.participantEventReceived(event);
        }

        @Override
        public void showMessage(LogMessageLevel level, String message) {
            _delegate.showMessage(level, message);
        }
    }

    private class PayloadListener implements CollaborationPayloadListener {

        @Override
        public void payloadReceived(PayloadCollection payloads) {
            handleServerEvent(payloads);
        }
    }

    @Override
    protected void handleException(Exception e) {
        // Every failure ends in StateDisconnecting. Exceptions other than ConnectionException are
        // wrapped first, with the flag set to true.
        if(e instanceof ConnectionException){
            handleError((ConnectionException)e, new StateDisconnecting());
        }else{
            handleError(new ConnectionException(e, true), new StateDisconnecting());
        }
    }

    /**
     * Callback for internal transitions: it ignores progress, is never cancelled, and sends debug
     * text to the fine log level.
     */
    private static class EmptyCallback implements ConnectionInitiationCallback {

        @Override
        public void progress(LogMessageLevel level, String message, int percent) {
        }

        @Override
        public void progress(LogMessageLevel level, String message) {
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void debug(String message) {
            LOG.fine(message);
        }
    }
    
    private class MessageListener implements CollaborationMessageListener{

        @Override
        public void message(LogMessageLevel level, String message) {
            // Log messages from the session are shown through whichever state is current.
            getCurrentState().showMessage(level, message);
        }
    }
}
