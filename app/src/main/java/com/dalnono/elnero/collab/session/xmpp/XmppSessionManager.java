/*
 * Hands out collaboration sessions that share one XMPP connection for each username, service and
 * port key, and tracks the rooms joined over each connection. createSession may first connect to a
 * default or private server, trying the primary port info and then the alternate. It then lets the
 * registration manager update that connection, and either reuses the shared connection or creates
 * it, recording the room. closeSession closes the session and disconnects the shared connection
 * once its last room is released. The open, configure and send-ID steps each cast the session and
 * delegate with a new instant-chat strategy.
 */
package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.CollaborationSession;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.collab.session.CollaborationSessionManager;
import com.dalnono.elnero.collab.ui.PortInfo;
import com.dalnono.elnero.util.NormalException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.XMPPConnection;

public class XmppSessionManager extends CollaborationSessionManager {
    private static final Logger LOG = Logger.getLogger(XmppSessionManager.class.getName());
    
    /**
     * Keyed by the string from getServerInfo and guarded by the synchronized createSession and
     * closeSession.
     */
    private final Map<String, ConnectionInfo> _connections;

    public XmppSessionManager() {
        super();
        _connections = new HashMap<String, ConnectionInfo>();
    }
    
    /**
     * Returns null if the callback reports cancellation after registration, and throws if this
     * account already holds the same room on the shared connection.
     */
    @Override
    public synchronized CollaborationSession createSession(CollaborationSessionInfo info, ConnectionInitiationCallback cb) throws CollaborationException {
        XMPPConnection cn = null;
        // Only default or private servers get a connection here; any other server gets one from
        // createConfiguration, and only when its key is new.
        if(info.isUseDefaultServer() || info.isUsePrivateDalnonoServer()) {
            cn = configureDefaultServerInfo(info, cb, info.isUsePrivateDalnonoServer());
        }
        cn = RegistrationManager.getInstance().updateRegistrationInfo(cn, info, cb);
        if (cb.isCancelled()) {
            return null;
        }
        // Read after configureDefaultServerInfo has written the service and port info into info,
        // so the key reflects the server actually reached.
        String serverInfo = getServerInfo(info);
        ConnectionInfo connectionInfo = _connections.get(serverInfo);
        if(connectionInfo == null) {
            LOG.log(Level.FINE, "Creating new session for {0}", serverInfo);
            // The connection made above is used only when the key is new; for a reused key it is
            // disconnected below.
            if(cn == null) {
                cn = createConfiguration(info);
                // createConfiguration maps any factory exception to null, which is reported here
                // as a failure to connect.
                if(cn == null) {
                    throw new CollaborationException("Could not connect to server", false);
                }
            }
            XmppCollaborationConnection connection = new XmppCollaborationConnection(cn);
            connectionInfo = new ConnectionInfo(connection);
            _connections.put(getServerInfo(info), connectionInfo);
        } else {
            LOG.log(Level.FINE, "Reusing session for {0}", serverInfo);
            if(cn != null) {
                cn.disconnect();
            }
        }
        // For example, sessions for rooms A and B under one key share a connection with a count of
        // 2, while a second session for A throws.
        connectionInfo.reference(info.getRoomName());
        
        return new XmppCollaborationSession(connectionInfo.getConnection(), info);
    }

    /**
     * Protected so that subclasses can supply their own connection; any exception from the factory
     * is shown and turned into null.
     */
    protected XMPPConnection createConfiguration(CollaborationSessionInfo info) {
        try {
            return XMPPConnectionFactory.create(info);
        } catch (Exception ex) {
            NormalException.showStackTrace(ex);
            return null;
        }
    }
    
    @Override
    public void openSession(CollaborationSession session, ConnectionInitiationCallback cb) throws CollaborationException {
        ((XmppCollaborationSession)session).initialize(strategy(cb));
    }
    
    @Override
    public void configureSession(CollaborationSession session, ConnectionInitiationCallback cb) throws CollaborationException {
        ((XmppCollaborationSession)session).configure(strategy(cb));
    }
    
    @Override
    public void sendSessionID(CollaborationSession session, String id, ConnectionInitiationCallback cb) throws CollaborationException {
        ((XmppCollaborationSession)session).sendSessionID(strategy(cb), id);
    }
    
    private SessionInitializationStrategy strategy(ConnectionInitiationCallback cb) {
        return new SessionInitializationStrategy.InstantChat(cb);
    }

    @Override
    public synchronized void closeSession(CollaborationSession session) throws CollaborationException {
        ((XmppCollaborationSession)session).close();
        
        String serverInfo = getServerInfo(session.getSessionInfo());
        ConnectionInfo info = _connections.get(serverInfo);
        if(info != null) {
            // The count reaches zero only when the last room goes; removing a room that was never
            // added leaves the count unchanged.
            if(info.dereference(session.getSessionInfo().getRoomName()) == 0) {
                LOG.log(Level.FINE, "Remove unused session for {0}", serverInfo);
                info.getConnection().disconnect();
                _connections.remove(serverInfo);
            }
        }
    }
    
    private String getServerInfo(CollaborationSessionInfo info) {
        // For example, user "u", service "s" and port 5222 give "u@s:5222".
        return String.format("%s@%s:%d", info.getUsername(), info.getService(), info.getPort());
    }
    
    /*
        Details set in info:
            - Service
            - Server
            - PortInfo
    */
    private XMPPConnection configureDefaultServerInfo(CollaborationSessionInfo info, ConnectionInitiationCallback cb, boolean isPrivateServer) throws CollaborationException {
        XMPPConnection cn;
        
        boolean debug = info.isDebugSession();
        
        // Configure the service
        String service = isPrivateServer ? "elnero-comms" : DalnonoServer.getServerName();
        // The private server takes its host from info, while the public one uses the public server
        // name for both service and host.
        String server = isPrivateServer ? info.getServer() : DalnonoServer.getServerName();
        // Only the port info that actually connected is written back to info; if both attempts
        // fail, info is left untouched.
        PortInfo portInfo = DalnonoServer.getPortInfo(false);
        cn = connect(cb, service, server, portInfo, debug);
        if (cn == null) {
            // Retry with the alternate port info
            portInfo = DalnonoServer.getPortInfo(true);
            cn = connect(cb, service, server, portInfo, debug);
            if (cn == null) {
                throw new CollaborationException("Could not connect to server", false);
            }
        }
        info.setService(service);
        info.setServer(server);
        info.setPortInfo(portInfo);
        return cn;
    }
    
    private XMPPConnection connect(ConnectionInitiationCallback cb, String service, String server, PortInfo portInfo, boolean isDebug) {
        // Returns null on any failure so the caller can retry, and a connection that was created
        // but then failed is disconnected.
        XMPPConnection cn = null;
        int port = portInfo.getSelectedPort();
        String msg = String.format("Connecting to %s", service);
        // A port of zero or less is left out, giving "Connecting to s" rather than "Connecting to
        // s:5222".
        if (port > 0) {
            msg = msg + ":" + port;
        }
        cb.progress(LogMessageLevel.Info, msg);
        try {
            cn = XMPPConnectionFactory.create(service, server, portInfo, isDebug);
            cn.connect();
        } catch (Exception ex) {
            NormalException.logStackTrace(ex);
            if(cn != null) {
                cn.disconnect();
            }
        }
        // Covers a connect call that returns without an exception but leaves the connection
        // unconnected.
        if (cn != null && !cn.isConnected()) {
            cn = null;
        }
        return cn;
    }

    private class ConnectionInfo {
        private final XmppCollaborationConnection _connection;
        /**
         * Holds the room names joined over this connection; the set's size is the reference count.
         */
        private final Set<String> _rooms;

        public ConnectionInfo(XmppCollaborationConnection connection) {
            _rooms = new HashSet<String>();
            _connection = connection;
        }
        
        public int getReferenceCount() {
            return _rooms.size();
        }
        
        /**
         * A duplicate room name throws and leaves the set unchanged.
         */
        public int reference(String roomName) throws CollaborationException {
            if (_rooms.contains(roomName)) {
                throw new CollaborationException(String.format("Attempting to connect to an existing collaboration session (%s) from the same jabber account.", roomName), false);
            } else {
                _rooms.add(roomName);
                return getReferenceCount();
            }
        }
        
        public int dereference(String roomName) {
            _rooms.remove(roomName);
            return getReferenceCount();
        }
        
        public XmppCollaborationConnection getConnection() {
            return _connection;
        }
    }
}
