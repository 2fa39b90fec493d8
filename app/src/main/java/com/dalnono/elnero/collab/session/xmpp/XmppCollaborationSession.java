/*
 * Runs one collaboration session inside an XMPP multi-user chat room, sending encoded payloads out
 * and turning incoming room traffic into listener events. The session must be initialized before
 * use: initialize asks a strategy to create the room, starts a send queue, and registers message,
 * connection and presence hooks before the room is opened. Outgoing presence is stamped with an
 * encoded participant-info extension carrying version, product, status tag and alias. Incoming
 * presence with that extension builds the participant map, keyed by the sender's room JID.
 * Incoming messages are accepted only from senders already in that map, then decoded and routed to
 * payload listeners by type. Failures to decrypt or version-match flip the key and version
 * validity flags that callers can poll.
 */
package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Participant;
import com.dalnono.elnero.collab.ParticipantEvent;
import com.dalnono.elnero.collab.ParticipantPresence;
import com.dalnono.elnero.collab.Payload;
import com.dalnono.elnero.collab.PayloadCollection;
import com.dalnono.elnero.collab.RoomStatusCode;
import com.dalnono.elnero.collab.session.CollaborationMessageListener;
import com.dalnono.elnero.collab.session.CollaborationParticipantListener;
import com.dalnono.elnero.collab.session.CollaborationPayloadListener;
import com.dalnono.elnero.collab.session.CollaborationSession;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.collab.session.CollaborationSessionListener;
import com.dalnono.elnero.collab.session.PayloadHelper;
import com.dalnono.elnero.collab.session.SessionID;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.Version;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 * A collaboration session in an XMPP chat room. This
 * implementation uses MUC.
 *
 */
class XmppCollaborationSession implements CollaborationSession {

    private static final Logger LOGGER = Logger.getLogger(XmppCollaborationSession.class.getName());
    public static final String COLLAB_ELEMENT = "elnero";
    public static final String COLLAB_NS = "elnero:collab";
    private static final String PARTICIPANT_INFO = "info";
    private static final int VERSION = 1;
    /**
     * Listener collections are changed only inside the synchronized add/remove methods; the fire
     * methods walk them from the packet-handling threads.
     */
    private Collection<CollaborationMessageListener> _messageListeners = new LinkedList<CollaborationMessageListener>();
    private Collection<CollaborationParticipantListener> _participantListeners = new LinkedList<CollaborationParticipantListener>();
    private Collection<CollaborationSessionListener> _sessionListeners = new LinkedList<CollaborationSessionListener>();
    /**
     * Keyed by payload type, plus the key "*" for listeners that want every collection; a type's
     * list is created on first add and dropped once it empties.
     */
    private Map<String, Collection<CollaborationPayloadListener>> _payloadListeners = new HashMap<String, Collection<CollaborationPayloadListener>>();
    private MultiUserChat _muc;
    private XmppCollaborationConnection _cn;
    private final CollaborationSessionInfo _info;
    /**
     * Keyed by the sender address of the presence packet, which is the same value incoming
     * messages carry in getFrom, so messages can be matched back to participants; all access is
     * guarded by synchronizing on the map itself.
     */
    private final Map<String, Participant> _participants;
    private PayloadEncoder _encoder;
    private boolean _initialized = false;
    private String _statusMessage;
    /**
     * Stays null until a presence packet from our own JID carrying the participant-info extension
     * has been processed.
     */
    private Participant _me;
    /**
     * Volatile because they are cleared from Smack's listener threads and read by callers through
     * isKeyValid and isVersionValid.
     */
    private volatile boolean _validKey = true;
    private volatile boolean _validVersion = true;
    private MessageFillProvider _fillProvider;
    private XmppMucSendQueue _sendQueue;
    private XmppConnectionListener _connectionListener;

    static {
        // Registering once per class load lets Smack parse incoming "elnero"/"elnero:collab"
        // elements into XmppEncodedCollaborationExtension; without it the instanceof checks on
        // received packets would never match.
        ProviderManager.getInstance().addExtensionProvider(COLLAB_ELEMENT, COLLAB_NS, new XmppCollaborationExtensionProvider());
    }

    public XmppCollaborationSession(XmppCollaborationConnection connection, CollaborationSessionInfo info) {
        _info = info;
        _cn = connection;
        _participants = new HashMap<String, Participant>();
        // Debug sessions send payloads without encoding; every other session encrypts with a
        // stream encoder built from the session's security key, its 256-bit flag and this class's
        // protocol version, so both ends must share the key and version.
        if (info.isDebugSession()) {
            _encoder = new PayloadEncoder.None();
        } else {
            _encoder = new PayloadEncoder.Stream(_info.getSecurityKey().toCharArray(), _info.isUse256Encryption(), VERSION, 0);
        }
        _fillProvider = MessageFillProviderFactory.getDefault().createProvider();
    }

    @Override
    public Participant getMe() {
        return _me;
    }

    /**
     * Can run only once; a second call throws, and any non-collaboration failure is wrapped in a
     * CollaborationException.
     */
    void initialize(SessionInitializationStrategy strategy) throws CollaborationException {
        try {
            if (_initialized) {
                throw new CollaborationException("Session already initialized", false);
            }
            _validKey = true;
            _validVersion = true;
            _muc = strategy.createChatRoom(_cn, _info);

            // If the strategy yields no room, the method returns without error but the session
            // stays uninitialized, so later sends fail in assertInitialized.
            if (_muc != null) {
                // The queue is created and started before any listener exists, so it is ready by
                // the time the room is opened and presence begins to flow.
                _sendQueue = new XmppMucSendQueue(_muc, _fillProvider, _encoder);
                _sendQueue.start();

                //message listener
                _cn.addMessageListener(Utils.getConferenceRoom(_info), new MessageListener());

                //connection listener
                _connectionListener = new XmppConnectionListener();
                _cn.addConnectionListener(_connectionListener);

                //interceptor for adding custom presence info
                _muc.addPresenceInterceptor(new PresenceInterceptor());

                //listener for catching online presence
                _muc.addParticipantListener(new PresenceListener());

                //participant status listener
                _muc.addParticipantStatusListener(new ParticipantStatusHandler());

                //open the room only once all listeners above are in place
                strategy.openChatRoom(_muc, _info);
                _initialized = true;
            }
        } catch (Exception e) {
            if (e instanceof CollaborationException) {
                throw (CollaborationException) e;
            }
            throw new CollaborationException(e, true);
        }
    }

    /**
     * Relies on initialize having set _muc; it does not check for an uninitialized session.
     */
    void configure(SessionInitializationStrategy strategy) throws CollaborationException {
        _validKey = true;
        // After configuring, the version counts as valid until a received packet fails to
        // decode.
        _validVersion = true;
        strategy.configureChatRoom(_muc, _info);
    }

    void sendSessionID(SessionInitializationStrategy strategy, String id) throws CollaborationException {
        strategy.sendSessionID(_muc, _info, id);
    }

    @Override
    public CollaborationSessionInfo getSessionInfo() {
        return _info;
    }

    private PayloadEncoder encoder() {
        return _encoder;
    }

    private void assertInitialized() throws CollaborationException {
        if (!_initialized) {
            throw new CollaborationException("Session has not been initialized", true);
        }
    }

    @Override
    public void sendNotification() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendPayloadXml(String xml) throws CollaborationException {
        sendPayloadXml(null, xml);
    }

    @Override
    public void sendPayloadXml(String to, String xml) throws CollaborationException {
        // A null xml is quietly ignored; a null recipient, as passed by the one-argument overload,
        // goes to the queue unchanged.
        assertInitialized();
        if (xml != null) {
            _sendQueue.send(to, xml);
        }
    }

    /**
     * Stopping the queue first keeps queued payloads from being sent after the room is left.
     */
    public void close() throws CollaborationException {
        try {
            if (_sendQueue != null) {
                _sendQueue.stop();
            }
            // Leaving is attempted only while the connection is up.
            if (_cn != null && _cn.isConnected() && _muc != null) {
                _muc.leave();
            }
        } finally {
            // Listeners are removed in finally, so they come off even when leave throws; a
            // non-null _muc marks that initialize got far enough to register them.
            if (_muc != null) {
                _cn.removeConnectionListener(_connectionListener);
                _cn.removeMessageListener(Utils.getConferenceRoom(_info));
            }
            _connectionListener = null;
        }
    }

    @Override
    public synchronized void addParticipantListener(CollaborationParticipantListener listener) {
        _participantListeners.add(listener);
    }

    @Override
    public synchronized void addSessionListener(CollaborationSessionListener listener) {
        _sessionListeners.add(listener);
    }

    @Override
    public synchronized void addCollaborationMessageListener(CollaborationMessageListener listener) {
        _messageListeners.add(listener);
    }

    /**
     * Use the type "*" to receive every payload collection regardless of the types it holds.
     */
    @Override
    public synchronized void addPayloadListener(String type, CollaborationPayloadListener listener) {
        Collection<CollaborationPayloadListener> listeners = _payloadListeners.get(type);
        if (listeners == null) {
            listeners = new LinkedList<CollaborationPayloadListener>();
            _payloadListeners.put(type, listeners);
        }
        listeners.add(listener);
    }

    @Override
    public synchronized void removeParticipantListener(CollaborationParticipantListener listener) {
        _participantListeners.remove(listener);
    }

    @Override
    public synchronized void removeSessionListener(CollaborationSessionListener listener) {
        _sessionListeners.remove(listener);
    }

    @Override
    public synchronized void removeCollaborationMessageListener(CollaborationMessageListener listener) {
        _messageListeners.remove(listener);
    }

    @Override
    public synchronized void removePayloadListener(String type, CollaborationPayloadListener listener) {
        Collection<CollaborationPayloadListener> listeners = _payloadListeners.get(type);
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                _payloadListeners.remove(type);
            }
        }
    }

    /**
     * Returns null for live messages; only delayed ones, such as room history replayed on join,
     * carry a stamp, checked first under the legacy jabber:x:delay namespace and then under
     * urn:xmpp:delay.
     */
    private Date getTimestamp(Message msg) {
        Date ts = null;
        DelayInformation delay = (DelayInformation) msg.getExtension("x", "jabber:x:delay");
        if (delay == null) {
            //not found, try the urn:xmpp:delay extension
            delay = (DelayInformation) msg.getExtension("delay", "urn:xmpp:delay");
        }
        if (delay != null) {
            ts = delay.getStamp();
        }
        return ts;
    }

    /**
     * The sender is not mixed in; the ID given to the payload collection is the packet ID as it
     * arrived.
     */
    private String createUniqueMessageID(String from, String packetID) {
        return packetID;
    }

    /**
     * Messages whose sender has no entry in the participant map are dropped entirely, so a peer's
     * payloads are ignored until its presence with participant info has been seen.
     */
    private void handleIncomingMessage(Message msg) {
        String from = msg.getFrom();
        Participant p = getParticipant(from);
        if (p != null) {
            //p==null; source unknown, we're not part of the session
            PacketExtension ext = msg.getExtension(COLLAB_ELEMENT, COLLAB_NS);
            Date date = getTimestamp(msg);
            if (ext instanceof XmppEncodedCollaborationExtension) {
                try {
                    XmppEncodedCollaborationExtension ce = (XmppEncodedCollaborationExtension) ext;
                    // Decoding may throw the checked exceptions below; each is handled here so a
                    // bad packet never reaches the Smack listener thread.
                    Map<String, String> bodies = Utils.parsePayloads(encoder().decode(ce.getPayload()));
                    showPayloads(bodies);
                    PayloadCollection payloads = PayloadCollection.create(createUniqueMessageID(from, msg.getPacketID()), p, bodies, date);
                    // An empty collection fires no listeners.
                    if (!payloads.isEmpty()) {
                        firePayloadReceived(payloads);
                    }
                } catch (CollaborationException ex) {
                    fireMessage(LogMessageLevel.Warning, ex.getMessage());
                    NormalException.showStackTrace(ex);
                } catch (ReplayDetectedException ex) {
                    fireMessage(LogMessageLevel.Warning, "A replay attack was detected and prevented from " + p.getName());
                    NormalException.showStackTrace(ex);
                } catch (GeneralSecurityException ex) {
                    // A decryption failure is taken to mean the peer uses a different key; it is
                    // logged rather than shown, and only the flag polled through isKeyValid
                    // reports it.
                    _validKey = false;
                    NormalException.logStackTrace(ex);
                } catch (WrongVersionException ex) {
                    // Marks the peer as speaking an incompatible protocol version; isVersionValid
                    // reports this until initialize or configure resets it.
                    _validVersion = false;
                    NormalException.showStackTrace(ex);
                }
            }
            // A message with no body but a subject is a room subject change, which this session
            // reads as a new session ID, stamped with the delay time when the server supplied one.
            String body = msg.getBody();
            if (body == null) {
                String subject = msg.getSubject();
                if (subject != null) {
                    String name = p.getName();
                    fireSessionIDChanged(new SessionID(subject, from, name, date));
                }
            }
        }
    }

    /**
     * Each listener receives the whole collection, not only the payloads of its type: wildcard
     * listeners get it once, and a type's listeners get it once per payload of that type, so a
     * collection with two draw payloads and one chat payload calls draw listeners twice and chat
     * listeners once.
     */
    private void firePayloadReceived(PayloadCollection payloads) {
        for (Map.Entry<String, Collection<CollaborationPayloadListener>> entry : _payloadListeners.entrySet()) {
            PayloadCollection type = payloads.payloadOfType(entry.getKey());
        }
        //fire wildcards
        firePayloadReceived("*", payloads);
        //fire specific
        for (Payload payload : payloads) {
            firePayloadReceived(payload.getType(), payloads);
        }
    }

    /**
     * Types with no registered listeners are skipped.
     */
    private void firePayloadReceived(String queryType, PayloadCollection payloads) {
        Collection<CollaborationPayloadListener> listeners = _payloadListeners.get(queryType);
        if (listeners != null) {
            for (CollaborationPayloadListener listener : listeners) {
                listener.payloadReceived(payloads);
            }
        }
    }

    private void fireMessage(LogMessageLevel level, String message) {
        for (CollaborationMessageListener listener : _messageListeners) {
            listener.message(level, message);
        }
    }

    private void fireParticipantEvent(ParticipantEvent evt) {
        for (CollaborationParticipantListener listener : _participantListeners) {
            listener.participantEventReceived(evt);
        }
    }

    /**
     * A null exception means the connection closed normally rather than on error.
     */
    private void fireConnectionDropped(Exception e) {
        for (CollaborationSessionListener listener : _sessionListeners) {
            listener.connectionDropped(e);
        }
    }

    private void fireSessionIDChanged(SessionID sessionID) {
        for (CollaborationSessionListener listener : _sessionListeners) {
            listener.sessionIDChanged(sessionID);
        }
    }

    private Participant getParticipant(String from) {
        Participant p;
        synchronized (_participants) {
            p = _participants.get(from);
        }
        return p;
    }

    /**
     * Updates the map under its lock but fires events after releasing it, so listeners can call
     * back into the session without deadlock.
     */
    private void presenceUpdated(Participant participant, ParticipantPresence presence,
            RoomStatusCode status) {
        boolean changed = false;
        boolean joined = false;
        boolean left = false;
        synchronized (_participants) {
            if (participant.isMe()) {
                _me = participant;
            }
            // A known participant always gets a changed event; if the new presence is Offline it
            // is also removed and a left event follows, so listeners see changed then left.
            if (_participants.containsKey(participant.getID())) {
                changed = true;
                if (presence == ParticipantPresence.Offline) {
                    left = true;
                    _participants.remove(participant.getID());
                }
            } else {
                // An unknown participant is added and announced as joined whatever its presence,
                // Offline included.
                _participants.put(participant.getID(), participant);
                joined = true;
            }
        }
        if (changed) {
            fireParticipantEvent(ParticipantEvent.getChanged(participant, presence, status));
        }
        if (left) {
            fireParticipantEvent(ParticipantEvent.getLeft(participant));
        }
        if (joined) {
            fireParticipantEvent(ParticipantEvent.getJoined(participant, presence, status));
        }
    }

    private ParticipantPresence getParticipantPresence(Presence presence) {
        ParticipantPresence pp;
        switch (presence.getType()) {
            case available:
                // Available with no mode is treated as Available, as is chat; an unmapped mode
                // counts as Offline.
                if (presence.getMode() != null) {
                    switch (presence.getMode()) {
                        case available:
                        case chat:
                            pp = ParticipantPresence.Available;
                            break;
                        case away:
                        case xa:
                            pp = ParticipantPresence.Away;
                            break;
                        case dnd:
                            pp = ParticipantPresence.Busy;
                            break;
                        default:
                            pp = ParticipantPresence.Offline;
                    }
                } else {
                    pp = ParticipantPresence.Available;
                }
                break;

            case unavailable:
                pp = ParticipantPresence.Offline;
                break;

            case error:
                pp = ParticipantPresence.Error;
                break;

            default:
                pp = ParticipantPresence.Offline;
        }
        return pp;
    }

    /**
     * Inverse of getParticipantPresence for sending: Error and Offline still need a mode, so they
     * carry available; the target is the conference room and the sender our own JID.
     */
    private Presence getPresence(ParticipantPresence participantPresence) {
        Presence.Type type;
        Presence.Mode mode;
        switch (participantPresence) {
            case Available:
                type = Presence.Type.available;
                mode = Presence.Mode.available;
                break;

            case Away:
                type = Presence.Type.available;
                mode = Presence.Mode.away;
                break;

            case Busy:
                type = Presence.Type.available;
                mode = Presence.Mode.dnd;
                break;

            case Error:
                type = Presence.Type.error;
                mode = Presence.Mode.available;
                break;

            case Offline:
                type = Presence.Type.unavailable;
                mode = Presence.Mode.available;
                break;

            default:
                // Reached only if ParticipantPresence gains a value this switch does not cover.
                throw new IllegalArgumentException("No such presence " + participantPresence);
        }

        Presence presence = new Presence(type);
        presence.setMode(mode);
        presence.setFrom(Utils.getMyJid(_info));
        presence.setTo(Utils.getConferenceRoom(_info));
        return presence;
    }

    /**
     * Returns a fresh list built under the lock, so callers can iterate it while presence updates
     * continue.
     */
    @Override
    public List<Participant> getOtherParticipants() {
        List<Participant> participants;
        synchronized (_participants) {
            participants = new ArrayList<Participant>();
            for (Participant p : _participants.values()) {
                if (!p.isMe()) {
                    participants.add(p);
                }
            }
        }
        return participants;
    }

    /**
     * Needs an initialized session, since it reads the room from _muc. The message is stored
     * before the extension is built so it is sent as the tag attribute, and is kept for every
     * later presence the interceptor stamps.
     */
    @Override
    public void updateStatus(ParticipantPresence presence, String message) {
        _statusMessage = message;
        Presence p = getPresence(presence);
        // Replaces the To set by getPresence with the room address Smack reports for the joined
        // room.
        p.setTo(_muc.getRoom());
        addPresenceExtension(p);
        _cn.sendPacket(p);
    }

    private void showPayloads(Map<String, String> bodies) {
        for (Map.Entry<String, String> entry : bodies.entrySet()) {
        }
    }

    @Override
    public boolean isKeyValid() {
        return _validKey;
    }

    @Override
    public boolean isVersionValid() {
        return _validVersion;
    }

    /**
     * Names the sender when it is a known participant and leaves the name null otherwise; the time
     * is when the update was received, not when it was sent.
     */
    private class SessionIDChangeListener implements SubjectUpdatedListener {

        public void subjectUpdated(String subject, String from) {
            String name = null;
            Participant p = XmppCollaborationSession.this.getParticipant(from);
            if (p != null) {
                name = p.getName();
            }
            fireSessionIDChanged(new SessionID(subject, from, name, new Date()));
        }
    }

    /**
     * Only close events reach session listeners; the reconnection callbacks are just printed to
     * standard output.
     */
    private class XmppConnectionListener implements ConnectionListener {

        public void connectionClosed() {
            fireConnectionDropped(null);
        }

        public void connectionClosedOnError(Exception exception) {
            fireConnectionDropped(exception);
        }

        public void reconnectingIn(int seconds) {
            System.out.println("RECONNECTING in " + seconds);
        }

        public void reconnectionSuccessful() {
            System.out.println("RECONNECED");
        }

        public void reconnectionFailed(Exception exception) {
            System.out.println("RECONNECTING failed " + exception);
        }
    }

    //Listens for participant presence packets in the room
    private class PresenceListener implements PacketListener {

        private static final String STATUS_ROOM_CREATED = "201";
        private static final String STATUS_ROOM_EXISTS = "110";

        /**
         * Presence without the collaboration extension, or whose info payload has no alias, is
         * ignored, so only peers running this protocol appear as participants.
         */
        @Override
        public void processPacket(Packet packet) {
            try {
                if (packet instanceof Presence) {
                    Presence presence = (Presence) packet;
                    PacketExtension collab = presence.getExtension(COLLAB_ELEMENT, COLLAB_NS);
                    PacketExtension mucUser = packet.getExtension("x", "http://jabber.org/protocol/muc#user");
                    if (collab instanceof XmppEncodedCollaborationExtension) {
                        XmppEncodedCollaborationExtension ce = (XmppEncodedCollaborationExtension) collab;
                        // Uses the same encoder as messages, so a peer with a different key fails
                        // here and clears the key flag before it can ever join the participant
                        // map.
                        Map<String, String> payloads = Utils.parsePayloads(encoder().decode(ce.getPayload()));
                        String payload = payloads.get(PARTICIPANT_INFO);
                        if (payload != null) {
                            Map<String, String> attributes = new HashMap();
                            String alias = PayloadHelper.getBody(PARTICIPANT_INFO, payload, attributes, true);
                            if (alias != null) {
                                // The participant counts as us when the presence comes from our
                                // own JID.
                                Participant participant = new Participant(packet.getFrom(), alias, Utils.getMyJid(_info).equals(packet.getFrom()));
                                participant.putProperties(attributes);
                                ParticipantPresence participantPresence = getParticipantPresence(presence);
                                presenceUpdated(participant, participantPresence, parseStatus(mucUser));
                            }
                        }
                    }
                }
            } catch (GeneralSecurityException ex) {
                _validKey = false;
                NormalException.logStackTrace(ex);
            } catch (WrongVersionException ex) {
                _validVersion = false;
                NormalException.showStackTrace(ex);
            } catch (Exception ex) {
                fireMessage(LogMessageLevel.Warning, ex.getMessage());
                NormalException.showStackTrace(ex);
            }
        }

        /**
         * Only the two codes above are mapped; a missing muc#user extension, a missing status or
         * any other code yields None.
         */
        private RoomStatusCode parseStatus(PacketExtension ext) {
            if (ext instanceof MUCUser) {
                MUCUser.Status status = ((MUCUser) ext).getStatus();
                if (status != null) {
                    if (STATUS_ROOM_CREATED.equals(status.getCode())) {
                        return RoomStatusCode.RoomCreated;
                    } else if (STATUS_ROOM_EXISTS.equals(status.getCode())) {
                        return RoomStatusCode.RoomExists;
                    } else {
                        System.out.println("Unknown room status code: " + status.getCode());
                    }
                }
            }
            return RoomStatusCode.None;
        }
    }

    private class ParticipantStatusHandler implements ParticipantStatusListener {

        public void joined(String participant) {
        }

        public void left(String participant) {
        }

        public void kicked(String participant, String actor, String reason) {
        }

        public void voiceGranted(String participant) {
        }

        public void voiceRevoked(String participant) {
        }

        public void banned(String participant, String actor, String reason) {
        }

        public void membershipGranted(String participant) {
        }

        public void membershipRevoked(String participant) {
        }

        public void moderatorGranted(String participant) {
        }

        public void moderatorRevoked(String participant) {
        }

        public void ownershipGranted(String participant) {
        }

        public void ownershipRevoked(String participant) {
        }

        public void adminGranted(String participant) {
        }

        public void adminRevoked(String participant) {
        }

        public void nicknameChanged(String participant, String nick) {
        }
    }

    /**
     * Runs on every outgoing room presence, including the join presence Smack sends when the room
     * is opened, so peers learn our alias from the start.
     */
    private class PresenceInterceptor implements PacketInterceptor {

        public void interceptPacket(Packet packet) {
            addPresenceExtension(packet);
        }
    }

    /**
     * Does nothing if the packet already has the extension, which keeps updateStatus and the
     * interceptor from adding it twice to the same packet.
     */
    private void addPresenceExtension(Packet packet) {
        try {
            if (packet.getExtension(COLLAB_ELEMENT, COLLAB_NS) == null) {
                //add presence info
                Map<String, String> attributes = new HashMap<String, String>(3);
                Version v = Version.getCurrent();
                String productName = System.getProperty("elnero.product-name", "Elnero");
                // Version and product name travel as attributes of the info payload, with the
                // alias as its body; the product name can be overridden through the
                // elnero.product-name system property.
                attributes.put("v", v.toString(false, false, false));
                attributes.put("prod", productName);
                if (!StringUtilities.isNullOrEmpty(_statusMessage)) {
                    attributes.put("tag", _statusMessage);
                }
                packet.addExtension(createExtension(PayloadHelper.createPayload(PARTICIPANT_INFO, attributes, _info.getAlias())));
            }
        } catch (Exception ex) {
            NormalException.showStackTrace(ex);
        }
    }

    private class MessageListener implements PacketListener {

        /**
         * Exceptions are caught so one bad message cannot disturb Smack's dispatch of later
         * packets.
         */
        @Override
        public void processPacket(Packet packet) {
            try {
                if (packet instanceof Message) {
                    Message message = (Message) packet;
                    handleIncomingMessage(message);
                }
            } catch (Exception e) {
                NormalException.showStackTrace(e);
            }
        }
    }

    /**
     * Encodes with the session encoder, so the result decodes only with the same key and version
     * on the receiving side.
     */
    private XmppEncodedCollaborationExtension createExtension(String payload) throws CollaborationException {
        return new XmppEncodedCollaborationExtension(Utils.createEncodedContent(encoder(), payload));
    }

}
