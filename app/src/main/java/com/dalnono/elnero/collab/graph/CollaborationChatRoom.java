/*
 * Base chat room for a collaboration session, built on a ConnectionController. The constructor
 * gives the controller a receive handler and listeners, and connecting, outgoing chat, notes and
 * status updates all go through that controller. Incoming payloads are split into chat and note
 * types and parsed on the calling thread. They are then shown on the Swing event thread, where
 * participant join, leave and presence events also update the room's user list. Status changes
 * reach the room's own listeners on the event thread and can start an automatic reconnect unless
 * the disconnect was manual. Between connect and disconnect, user inactivity switches the client
 * user between available and away.
 */
package com.dalnono.elnero.collab.graph;

import com.dalnono.elnero.chatapi.AbstractChatRoom;
import com.dalnono.elnero.chatapi.ChatRoomCookie;
import com.dalnono.elnero.chatapi.conn.ConnectionException;
import com.dalnono.elnero.chatapi.conn.ConnectionHandler;
import com.dalnono.elnero.chatapi.conn.ConnectionInfo;
import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.chatapi.conn.ConnectionStatusEvent;
import com.dalnono.elnero.chatapi.conn.ConnectionStatusListener;
import com.dalnono.elnero.chatapi.msg.ChatMessageTranslator;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.chatapi.reconnect.ReconnectController;
import com.dalnono.elnero.chatapi.reconnect.ReconnectState;
import com.dalnono.elnero.chatapi.user.User;
import com.dalnono.elnero.chatapi.user.UserPresence;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Participant;
import com.dalnono.elnero.collab.ParticipantEvent;
import com.dalnono.elnero.collab.ParticipantPresence;
import com.dalnono.elnero.collab.Payload;
import com.dalnono.elnero.collab.PayloadCollection;
import com.dalnono.elnero.collab.RxHandler;
import com.dalnono.elnero.collab.TxHandler;
import com.dalnono.elnero.collab.graph.state.ConnectionController;
import com.dalnono.elnero.collab.session.CollaborationServerInfo;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.collab.session.PayloadHelper;
import com.dalnono.elnero.collab.session.SessionID;
import com.dalnono.elnero.collab.session.SessionIDListener;
import com.dalnono.elnero.collab.ui.ChatFilterSettings;
import com.dalnono.elnero.collab.ui.GraphMessageType;
import com.dalnono.elnero.collab.ui.MessageColors;
import com.dalnono.elnero.collab.ui.ReconnectControllers;
import com.dalnono.elnero.sound.SoundPlayer;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.output.OutputMessage;
import com.dalnono.elnero.util.ui.InactivityListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.Exceptions;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

public abstract class CollaborationChatRoom extends AbstractChatRoom implements ConnectionHandler {
    /**
     * Used only to trace automatic reconnects.
     */
    private static final Logger LOG = Logger.getLogger(CollaborationChatRoom.class.getName());
    /**
     * One shared instance, so the listener that connect and reconnect register is the same object
     * disconnect later removes.
     */
    private ChangeListener _inactivityListener;
    private ConnectionController _controller;
    /**
     * Room-level status listeners; connectionStatusChanged notifies them on the event thread
     * before the auto-reconnect check.
     */
    private LinkedList<ConnectionStatusListener> _listeners = new LinkedList<>();

    /**
     * Wires this room into the controller: payloads and participant events arrive through
     * ChatRxHandler, status changes through ConnectionStateListener and session ID changes through
     * CollaborationSessionIDListener. The controller is dereferenced here, so it must not be null.
     */
    protected CollaborationChatRoom(ConnectionController controller) {
        _inactivityListener = new InactivityChangeListener();
        _controller = controller;
        _controller.setRxHandler(new ChatRxHandler());
        _controller.addConnectionStatusListener(new ConnectionStateListener());
        _controller.addSessionIDListener(new CollaborationSessionIDListener());
    }

    protected ConnectionController getConnectionController() {
        return _controller;
    }

    @Override
    public ConnectionStatus getConnectionStatus() {
        return controller().getConnectionStatus();
    }

    @Override
    public void connect(ConnectionInfo info, ConnectionInitiationCallback cb) throws ConnectionException {
        // The info must be a CollaborationSessionInfo or the cast throws ClassCastException. The
        // inactivity listener is registered only after connect returns, so a ConnectionException
        // leaves it unregistered.
        controller().connect((CollaborationSessionInfo) info, cb);
        InactivityListener.getSingleton().addChangeListener(_inactivityListener);
    }

    @Override
    public void reconnect(ConnectionInitiationCallback cb) throws ConnectionException {
        controller().reconnect(cb);
        InactivityListener.getSingleton().addChangeListener(_inactivityListener);
    }

    @Override
    public void disconnect() throws ConnectionException {
        // The manual flag is set before the controller disconnects, so the Offline status it then
        // reports is not taken as a dropped link by checkAutoReconnect.
        getConnectionController().setWasManualDisconnect(true);
        InactivityListener.getSingleton().removeChangeListener(_inactivityListener);
        controller().disconnect();
    }

    public String getServerName() {
        // Falls back to an empty string when there is no controller, session info or server info;
        // the two getters below do the same.
        CollaborationServerInfo serverInfo = getServerInfo();
        return serverInfo != null ? serverInfo.getServerName() : "";
    }

    public String getServerVersion() {
        CollaborationServerInfo serverInfo = getServerInfo();
        return serverInfo != null ? serverInfo.getServerVersion() : "";
    }

    public String getServerOSVersion() {
        CollaborationServerInfo serverInfo = getServerInfo();
        return serverInfo != null ? serverInfo.getOsVersion() : "";
    }

    /**
     * Walks controller, then session info, then server info, and returns null at the first missing
     * link.
     */
    private CollaborationServerInfo getServerInfo() {
        if (_controller != null) {
            CollaborationSessionInfo sessionInfo = _controller.getSessionInfo();
            if (sessionInfo != null) {
                return sessionInfo.getServerInfo();
            }
        }

        return null;
    }

    private ConnectionHandler controller() {
        return _controller;
    }

    /**
     * The controller doubles as the transmit side; every outgoing payload and status update goes
     * through it.
     */
    protected TxHandler tx() {
        return _controller;
    }

    @Override
    public void addConnectionStatusListener(ConnectionStatusListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeConnectionStatusListener(ConnectionStatusListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Disconnects only when the current status counts as connected; a ConnectionException is shown
     * as a stack trace and never propagates out of close.
     */
    public void close() {
        try {
            if (ConnectionStatus.isConnected(getConnectionStatus())) {
                disconnect();
            }
        } catch (ConnectionException ex) {
            NormalException.showStackTrace(ex);
        }
    }

    protected void debug(String msg) {
        // Debug lines also depend on the controller's debug mode, which is passed to the filter.
        if (ChatFilterSettings.isShow(LogMessageLevel.Debug, isDebugMode())) {
            log(LogMessageLevel.Debug, msg);
        }
    }

    protected void info(String msg) {
        if (ChatFilterSettings.isShowInfo()) {
            log(LogMessageLevel.Info, msg);
        }
    }

    protected void warn(String msg) {
        if (ChatFilterSettings.isShowWarning()) {
            log(LogMessageLevel.Warning, msg);
        }
    }

    protected void error(String msg) {
        if (ChatFilterSettings.isShowError()) {
            log(LogMessageLevel.Error, msg);
        }
    }

    /**
     * The exception is shown by its toString only, without its stack trace.
     */
    protected void error(Exception e) {
        if (ChatFilterSettings.isShowError()) {
            log(LogMessageLevel.Error, e.toString());
        }
    }

    /**
     * The message object is built on the calling thread; logging and the attention request then
     * run on the event thread, immediately if already on it.
     */
    private void log(final LogMessageLevel level, String message) {
        final OutputMessage msg = new OutputMessage(message);
        runInEDTLater(new Runnable() {
            @Override
            public void run() {
                logMessage(level, msg, MessageColors.getColor(level), null);
                requestAttention();
            }
        });
    }

    /**
     * Translates the message to text, wraps it in a "chat" payload and sends it with a null first
     * argument; a CollaborationException is reported through handleTxError instead of being
     * thrown.
     */
    @Override
    public void sendChat(User user, OutputMessage chatMessage) {
        try {
            String msg = ChatMessageTranslator.getDefault().translate(this, chatMessage);
            String xml = PayloadHelper.createPayload("chat", msg);
            tx().sendPayload(null, xml);
        } catch (CollaborationException ex) {
            handleTxError("Message sending failed", ex);
        }
    }

    public void sendInfoNotification(String message) {
        sendNotification(null, "info", new OutputMessage(message));
    }

    public void sendNotification(User to, String type, OutputMessage chatMessage) {
        try {
            String msg = ChatMessageTranslator.getDefault().translate(this, chatMessage);
            // A null type becomes "info", so the "type" attribute of the note payload is never
            // null.
            if (type == null) {
                type = "info";
            }
            String xml = PayloadHelper.createPayload("note", Collections.singletonMap("type", type), msg);
            tx().sendPayload(null, xml);
        } catch (CollaborationException ex) {
            handleTxError("Notification sending failed", ex);
        }
    }

    /**
     * The local status text is set and logged before the server is told; the presence sent is the
     * client user's current one, so only the text changes.
     */
    public void setStatus(String statusText) {
        try {
            User user = getClientUser();
            setStatusText(user, statusText);
            UserPresence presence = getPresence(user);
            tx().updateStatus(getParticipantPresence(presence), statusText);
            fireUserChanged(user);
        } catch (CollaborationException ex) {
            handleTxError("Status update failed", ex);
        }
    }

    /**
     * Must run on the event thread, or assertIsEDT throws AssertionError. Returns null for a null
     * participant, otherwise the room's user with that ID, or else a new detached User from
     * createUser.
     */
    private User getOrCreateUser(Participant p) {
        assertIsEDT();
        if (p != null) {
            User user = getUser(p.getID());
            if (user == null) {
                user = createUser(p);
            }

            return user;
        }
        return null;
    }

    /**
     * Linear scan over the room's users; returns the first whose ID compares equal, or null.
     */
    private User getUser(String id) {
        List<User> users = getUsers();
        for (User user : users) {
            if (Utilities.compareObjects(user.getID(), id)) {
                return user;
            }
        }

        return null;
    }

    /**
     * Builds a detached User that is not added to the room. The client version reads as "<product>
     * <version>", for example "Elnero 4.2".
     */
    private User createUser(Participant p) {
        User user = new User(p.getID(), getAlias(p));
        user.setStatusText(p.getStatusText());
        user.setClientVersion(String.format("%s %s", p.getProductName(), p.getClientVersion()));

        return user;
    }

    /**
     * Display name used for a participant; by default its name, and subclasses may override it.
     */
    protected String getAlias(Participant p) {
        return p.getName();
    }

    /**
     * Flashes the first opened window, other than the active one, whose ChatRoomCookie refers to
     * this room. If this room's only window is the active one, nothing is flashed.
     */
    protected void requestAttention() {
        TopComponent.Registry registry = TopComponent.getRegistry();
        Set<TopComponent> openedTCs = registry.getOpened();
        for (TopComponent tc : openedTCs) {
            if(tc.equals(registry.getActivated()))
                continue;

            ChatRoomCookie cookie = tc.getLookup().lookup(ChatRoomCookie.class);
            if (cookie != null && cookie.getChatRoom().equals(this)) {
                tc.requestAttention(true);
                break;
            }
        }
    }

    /**
     * Updates and logs only when the text actually differs; changing it to null or empty updates
     * the user without an info line.
     */
    private void setStatusText(User user, String statusText) {
        String oldStatusText = user.getStatusText();
        if (!Utilities.compareObjects(oldStatusText, statusText)) {
            user.setStatusText(statusText);
            if (!StringUtilities.isNullOrEmpty(statusText)) {
                info(String.format("%s - %s", user.getAlias(), statusText));
            }
        }
    }

    /**
     * On the event thread the runnable runs directly; otherwise the caller blocks until the event
     * thread has run it, and its exceptions come back wrapped in InvocationTargetException.
     */
    protected static void runInEDTNow(final Runnable runnable) throws InterruptedException, InvocationTargetException {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeAndWait(runnable);
        }
    }

    /**
     * On the event thread the runnable runs at once, synchronously; otherwise it is queued and the
     * call returns before the work is done.
     */
    protected static void runInEDTLater(final Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    protected void handleRxError(String message, CollaborationException ex) {
        error(message + ":\n" + ex);
        NormalException.showStackTrace(ex);
    }

    protected void handleTxError(String message, CollaborationException ex) {
        error(message + ":\n" + ex);
        NormalException.showStackTrace(ex);
    }

    /**
     * Chat and note payloads are each parsed into a list in iteration order, then handed to the
     * event-thread handlers. Other payload types are ignored. Both groups share one try, so a
     * parse failure in the chat group also skips the notes.
     */
    protected void handleRxPayload(PayloadCollection payloads) {
        try {
            Collection<Payload> chatPayloads = payloads.ofType("chat");
            handleRxChatMessages(chatPayloads, parseChatMessages(chatPayloads));

            Collection<Payload> notificationPayloads = payloads.ofType("note");
            handleRxNotifications(notificationPayloads, parseChatMessages(notificationPayloads));
        } catch (CollaborationException ex) {
            handleRxError("Error parsing message", ex);
        }
    }

    /**
     * The presence is converted on the calling thread, so an unmapped value throws there before
     * anything is queued.
     */
    private void participantJoined(final Participant participant, ParticipantPresence presence) {
        final UserPresence userPresence = getUserPresence(presence);
        runInEDTLater(new Runnable() {
            @Override
            public void run() {
                User user = getUser(participant.getID());
                // An existing user with this ID is reused, and its status text and client version
                // are refreshed.
                if (user == null) {
                    user = new User(participant.getID(), getAlias(participant));
                }
                user.setStatusText(participant.getStatusText());
                user.setClientVersion(String.format("%s %s", participant.getProductName(), participant.getClientVersion()));

                add(user, userPresence);
                // The local participant becomes the client user and gets no join line; other
                // participants are announced.
                if (participant.isMe()) {
                    setClientUser(user);
                } else {
                    info(String.format("%s has joined", user.getAlias()));
                }
                fireUserChanged(user);
            }
        });
    }

    private void participantLeft(final Participant participant) {
        runInEDTLater(new Runnable() {
            @Override
            public void run() {
                // remove receives whatever getUser returns, including null for an unknown ID; the
                // leave line appears only for other participants that were found.
                User user = getUser(participant.getID());
                remove(user);
                if (!participant.isMe() && user != null) {
                    info(String.format("%s has left", user.getAlias()));
                }
            }
        });
    }

    private void participantPresenceChanged(final Participant participant, ParticipantPresence presence) {
        final UserPresence userPresence = getUserPresence(presence);
        runInEDTLater(new Runnable() {
            @Override
            public void run() {
                User user = getUser(participant.getID());
                // Events for users not in the room are ignored.
                if (user != null) {
                    // lastSeen is computed before setPresence, because getPresence(user) must
                    // still return the old presence here.
                    updateLastSeen(user, getPresence(user), userPresence);
                    user.setClientVersion(String.format("%s %s", participant.getProductName(), participant.getClientVersion()));
                    setStatusText(user, participant.getStatusText());
                    setPresence(user, userPresence);
                    fireUserChanged(user);
                }
            }

            // Only a real presence change touches lastSeen: leaving AVAILABLE stamps the current
            // time, and any other change clears it. For example, AVAILABLE to AWAY sets now, AWAY
            // to BUSY sets null, and AWAY to AVAILABLE also sets null.
            private void updateLastSeen(User user, UserPresence oldPresence, UserPresence newPresence) {
                if (newPresence != oldPresence) {
                    Date oldLastSeen = user.getLastSeen();
                    Date newLastSeen;
                    if (oldPresence == UserPresence.AVAILABLE) {
                        newLastSeen = new Date();
                    } else {
                        newLastSeen = null;
                    }

                    if(!Utilities.compareObjects(oldLastSeen, newLastSeen)) {
                        user.setLastSeen(newLastSeen);
                    }
                }
            }
        });
    }

    /**
     * Messages are paired with payloads by position, so parseChatMessages must keep the same
     * order. Each sender is a detached User from createUser, compared with the client user by
     * equals. The sound plays once per batch if any message came from someone else, and
     * requestAttention runs for every batch.
     */
    private void handleRxChatMessages(final Collection<Payload> chatPayloads, final List<OutputMessage> chatMessages) {
        runInEDTLater(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                boolean playSound = false;
                for (Payload payload : chatPayloads) {
                    User user = createUser(payload.getFrom());
                    if(!getClientUser().equals(user)) {
                        playSound = true;
                    }
                    fireReceivedChatMessage(user, chatMessages.get(index), payload.getTimestamp());
                    index++;
                }

                requestAttention();

                if(playSound) {
                    SoundPlayer.instance().play("ChatReceived");
                }
            }
        });
    }

    /**
     * Each note is shown as "alias: text" and filtered by whether the client user sent it.
     * Attention and the notification sound happen at most once per batch, and only if at least one
     * note passed the filter.
     */
    private void handleRxNotifications(final Collection<Payload> payloads, final List<OutputMessage> messages) {
        runInEDTLater(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                boolean needAttention = false;
                for (Payload payload : payloads) {
                    OutputMessage msg = messages.get(index);
                    User user = getOrCreateUser(payload.getFrom());
                    OutputMessage chatMessage = new OutputMessage(user.getAlias() + ": ");
                    chatMessage.addChunks(msg.getChunks());

                    boolean isClientUser = user.equals(getClientUser());
                    GraphMessageType mType = isClientUser ? GraphMessageType.OWN_NOTIFICATION : GraphMessageType.OTHER_NOTIFICATION;
                    if (ChatFilterSettings.isShow(mType)) {
                        fireLogMessage(LogMessageLevel.Info, chatMessage, MessageColors.getColor(mType), null);
                        needAttention = true;
                    }

                    index++;
                }

                if(needAttention) {
                    requestAttention();
                    SoundPlayer.instance().play("NotificationReceived");
                }
            }
        });
    }

    /**
     * Returns one message per payload, in payload iteration order; an empty input gives an
     * immutable empty list. A CollaborationException from parsing aborts the whole batch.
     */
    private List<OutputMessage> parseChatMessages(Collection<Payload> payloads) throws CollaborationException {
        if (payloads.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList<OutputMessage> messages = new ArrayList<>();
        ChatMessageTranslator translator = ChatMessageTranslator.getDefault();
        for (Payload p : payloads) {
            String msg = PayloadHelper.parsePayload(p.getType(), p.getBody());
            messages.add(translator.translate(this, msg));
        }
        return messages;
    }

    /**
     * False when there is no controller.
     */
    public boolean isDebugMode() {
        return _controller != null ? _controller.isDebugMode() : false;
    }

    /**
     * Receives controller callbacks on whatever thread the controller uses; the methods it calls
     * move user and UI work onto the event thread.
     */
    private class ChatRxHandler implements RxHandler {
        @Override
        public void payloadsReceived(PayloadCollection payloads) {
            handleRxPayload(payloads);
        }

        @Override
        public void participantEventReceived(ParticipantEvent event) {
            // event types: 0 = presence changed, 1 = joined, 2 = left
            switch (event.getEventType()) {
                case ParticipantEvent.CHANGED:
                    participantPresenceChanged(event.getParticipant(), event.getPresence());
                    break;
                case ParticipantEvent.JOINED:
                    participantJoined(event.getParticipant(), event.getPresence());
                    break;
                case ParticipantEvent.LEFT:
                    participantLeft(event.getParticipant());
                    break;
                // Event types other than the three handled are ignored.
                default:
                    break;
            }
        }

        @Override
        public void showMessage(LogMessageLevel level, String message) {
            handleShowMessage(level, message);
        }
    }

    protected void handleShowMessage(LogMessageLevel level, String message) {
        log(level, message);
    }

    /**
     * Only an Offline status that did not follow a manual disconnect triggers reconnection.
     */
    private void checkAutoReconnect(ConnectionStatus status) {
        if (ConnectionStatus.Offline == status &&
                !getConnectionController().wasManualDisconnect()) {
            autoReconnect();
        }
    }

    private void autoReconnect() {
        LOG.fine("AutoReconnecting");
        ReconnectController controller = ReconnectControllers.get(CollaborationChatRoom.this);
        // Starting only from state NONE keeps repeated Offline events from launching a second
        // reconnect while one is in progress.
        if (controller.getReconnectProgress().getState() == ReconnectState.NONE) {
            controller.start();
        }
    }

    /**
     * Runs on the event thread through ConnectionStateListener. Listeners are notified before the
     * reconnect check, so they see Offline before any reconnect starts.
     */
    protected void connectionStatusChanged(ConnectionStatusEvent evt) {
        for (ConnectionStatusListener listener : _listeners) {
            listener.statusChanged(evt);
        }

        checkAutoReconnect(evt.getNewStatus());
    }

    private class ConnectionStateListener implements ConnectionStatusListener {
        @Override
        public void statusChanged(final ConnectionStatusEvent evt) {
            runInEDTLater(new Runnable() {
                @Override
                public void run() {
                    connectionStatusChanged(evt);
                }
            });
        }
    }

    private class CollaborationSessionIDListener implements SessionIDListener {

        @Override
        public void sessionIDChanged(SessionID id) {
            // The passed ID is not used; the current ID is read again from the controller and
            // fired as the new value, with null as the old one.
            firePropertyChanged("chatRoomSessionInfoChanged", null, _controller.getSessionID());
        }
    }

    /**
     * Maps constant by constant; a value not listed falls through to IllegalArgumentException, and
     * the inverse mapping below works the same way.
     */
    private static UserPresence getUserPresence(ParticipantPresence presence) {
        switch (presence) {
            case Available:
                return UserPresence.AVAILABLE;
            case Away:
                return UserPresence.AWAY;
            case Busy:
                return UserPresence.BUSY;
            case Error:
                return UserPresence.ERROR;
            case Offline:
                return UserPresence.OFFLINE;
        }

        throw new IllegalArgumentException("No such presence " + presence);
    }

    private static ParticipantPresence getParticipantPresence(UserPresence presence) {
        switch (presence) {
            case AVAILABLE:
                return ParticipantPresence.Available;
            case AWAY:
                return ParticipantPresence.Away;
            case BUSY:
                return ParticipantPresence.Busy;
            case ERROR:
                return ParticipantPresence.Error;
            case OFFLINE:
                return ParticipantPresence.Offline;
        }

        throw new IllegalArgumentException("No such presence " + presence);
    }

    /**
     * Registered by connect and reconnect and removed by disconnect. Active maps to AVAILABLE and
     * inactive to AWAY, and the current status text is kept. Nothing happens before a client user
     * exists.
     */
    private class InactivityChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            boolean active = InactivityListener.getSingleton().isActive();
            User clientUser = getClientUser();
            if (clientUser != null) {
                UserPresence presence = active ? UserPresence.AVAILABLE : UserPresence.AWAY;
                try {
                    tx().updateStatus(getParticipantPresence(presence), clientUser.getStatusText());
                    // Local presence changes only after the server update succeeds; on failure it
                    // stays as it was and the stack trace is printed.
                    setPresence(clientUser, presence);
                } catch (CollaborationException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    private static void assertIsEDT() {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new AssertionError("This method can only be called from the event dispatch thread.");
        }
    }

    /**
     * Prefers the session's creator name and falls back to the superclass value when there is no
     * controller, session ID or name.
     */
    @Override
    public String getCreator() {
        String creator = null;
        if (_controller != null) {
            SessionID sessionID = _controller.getSessionID();
            if (sessionID != null) {
                creator = sessionID.getCreatorName();
            }
        }
        return creator != null ? creator : super.getCreator();
    }

    /**
     * Same fallback chain as getCreator, using the session start time.
     */
    @Override
    public Date getCreatedDate() {
        Date date = null;
        if (_controller != null) {
            SessionID sessionID = _controller.getSessionID();
            if (sessionID != null) {
                date = sessionID.getStartTime();
            }
        }
        return date != null ? date : super.getCreatedDate();
    }

    @Override
    public void setBlocked(boolean blocked) throws ConnectionException {
        _controller.setBlocked(blocked);
    }
}
