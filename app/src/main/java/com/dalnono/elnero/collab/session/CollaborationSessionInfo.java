/*
 * Mutable settings holder for one collaboration session, filled through setters before connecting
 * and read back through getters. It implements ConnectionInfo, so it can also be passed where only
 * connection details are expected. Most fields start null, while the history count, the three
 * timeouts and the boolean flags start with defaults. getPort depends on a PortInfo having been
 * set first.
 */
package com.dalnono.elnero.collab.session;

import com.dalnono.elnero.chatapi.conn.ConnectionInfo;
import com.dalnono.elnero.collab.ui.PortInfo;

/**
 * Used to store the various properties for the Collaboration Session.
 */
public class CollaborationSessionInfo implements ConnectionInfo
{
    private String _service;
    private String _server;
    private String _roomName;
    private String _securityKey;
    private String _alias;
    private String _username;
    private String _password;
    private CollaborationServerInfo _serverInfo;
    /**
     * Defaults to 30 and is kept until setMaxHistoryCount replaces it; no range check is made on
     * any value stored here.
     */
    private int _maxHistoryCount = 30;
    /**
     * The disconnect, message and graph-request timeouts all share the same default of 90000, in
     * whatever unit their readers apply.
     */
    private long _disconnectTimeout = 90000;
    private long _messageTimeout = 90000;
    private long _graphRequestTimeout = 90000;
    /**
     * Every flag defaults to true except _debugSession, so a new instance has conflict resolution,
     * the default server, the private server, auto-registration and 256 encryption turned on.
     */
    private boolean _useConflictResolver = true;
    private boolean _debugSession = false;
    private boolean _useDefaultServer = true;
    private boolean _usePrivateDalnonoServer = true;
    private boolean _autoRegister = true;
    /**
     * Left null until setPortInfo is called; getPort dereferences it.
     */
    private PortInfo _portInfo;
    private boolean _encryption256 = true;
    
    public String getService()
    {
        return _service;
    }
    
    public void setService(String service)
    {
        _service = service;
    }
    
    public String getServer()
    {
        return _server;
    }
    
    public void setServer(String server)
    {
        _server = server;
    }
    
    public String getRoomName()
    {
        return _roomName;
    }
    
    public void setRoomName(String roomName)
    {
        _roomName = roomName;
    }
    
    public String getSecurityKey()
    {
        return _securityKey;
    }
    
    public void setSecurityKey(String securityKey)
    {
        _securityKey = securityKey;
    }
    
    public String getAlias()
    {
        return _alias;
    }
    
    public void setAlias(String alias)
    {
        _alias = alias;
    }
    
    public String getUsername()
    {
        return _username;
    }
    
    /**
     * The stored name is lower-cased, so "Alice" is stored and returned as "alice"; a null
     * argument throws NullPointerException from toLowerCase instead of clearing the field.
     */
    public void setUsername(String username)
    {
        _username =  username.toLowerCase();
    }
    
    public String getPassword()
    {
        return _password;
    }
    
    /**
     * Named unlike the other setters; it stores the flag that isUse256Encryption returns.
     */
    public void use256Encryption(boolean use256)
    {
        _encryption256 = use256;
    }
    
    public boolean isUse256Encryption()
    {
        return _encryption256;
    }
    
    public void setPassword(String password)
    {
        _password = password;
    }
    
    public CollaborationServerInfo getServerInfo()
    {
        return _serverInfo;
    }
    
    /**
     * The parameter name differs from the field, but it simply replaces the stored server info.
     */
    public void setServerInfo(CollaborationServerInfo conference)
    {
        _serverInfo = conference;
    }

    public long getMessageTimeout()
    {
        return _messageTimeout;
    }

    /**
     * The only setter for _messageTimeout, under this exact spelling; getMessageTimeout returns
     * what it stored.
     */
    public void setMesssageTimeout(long timeout)
    {
        _messageTimeout = timeout;
    }
    
    public long getGraphRequestTimeout()
    {
        return _graphRequestTimeout;
    }

    public void setGraphRequestTimeout(long graphRequestTimeout)
    {
        _graphRequestTimeout = graphRequestTimeout;
    }
    
    public boolean isUseConflictResolver()
    {
        return _useConflictResolver;
    }

    public void setUseConflictResolver(boolean useConflictResolver)
    {
        _useConflictResolver = useConflictResolver;
    }
    
    public boolean isDebugSession()
    {
        return _debugSession;
    }
    
    public void setDebugSession(boolean debugSession)
    {
        _debugSession = debugSession;
    }
    
    public int getMaxHistoryCount()
    {
        return _maxHistoryCount;
    }

    public void setMaxHistoryCount(int maxHistoryCount)
    {
        _maxHistoryCount = maxHistoryCount;
    }

    public long getDisconnectTimeout()
    {
        return _disconnectTimeout;
    }

    public void setDisconnectTimeout(long disconnectTimeout)
    {
        _disconnectTimeout = disconnectTimeout;
    }

    public boolean isUseDefaultServer()
    {
        return _useDefaultServer;
    }

    public void setUseDefaultServer(boolean useDefaultServer)
    {
        _useDefaultServer = useDefaultServer;
    }

    public boolean isUsePrivateDalnonoServer()
    {
        return _usePrivateDalnonoServer;
    }

    public void setUsePrivateDalnonoServer(boolean usePrivateDalnonoServer)
    {
        _usePrivateDalnonoServer = usePrivateDalnonoServer;
    }

    public boolean isAutoRegister()
    {
        return _autoRegister;
    }

    public void setAutoRegister(boolean autoRegister)
    {
        _autoRegister = autoRegister;
    }

    public PortInfo getPortInfo()
    {
        return _portInfo;
    }

    public void setPortInfo(PortInfo portInfo)
    {
        _portInfo = portInfo;
    }
    
    /**
     * Returns the port currently selected in the stored PortInfo rather than a copy kept here, so
     * it follows later changes to that object and throws NullPointerException if setPortInfo was
     * never called.
     */
    public int getPort()
    {
        return _portInfo.getSelectedPort();
    }
}
