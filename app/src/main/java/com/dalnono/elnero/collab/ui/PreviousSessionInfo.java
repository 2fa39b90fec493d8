/*
 * Keeps one shared record of recently used collaboration sessions, with their security keys,
 * aliases, servers, users and saved passwords, and persists it in the module's preferences. The
 * constructor loads stored data through the inner serializer, or builds defaults when no sessions
 * are stored. Each add call pushes the given values to the front of the recent lists, updates the
 * per-session, per-server and password maps, overwrites the global flags and writes everything
 * back. Stored session, server and password records point to values by their index in the recent
 * lists, so the lists are loaded before the records and records are written in list order. Getters
 * return read-only views, or empty strings and defaults for names that have no record.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.UserInfo;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class PreviousSessionInfo
{
    /**
     * Returned by isUseDefaultServer for a session name that has no recorded info.
     */
    private static final boolean DEFUALT_USE_DEF_SERVER = true;
    /**
     * Returned by isAttemptAutoRegister for a server that has no recorded info.
     */
    private static final boolean DEFUALT_AUTO_REGISTER = true;
    /**
     * Created lazily by instance(); later calls return this same object.
     */
    private static PreviousSessionInfo _instance;
    /**
     * Session names, newest first; add keeps them free of duplicates and trims them to ten through
     * addFirst.
     */
    private List<String> _sessions;
    /**
     * These recent-value lists are independent of each other: position i in _keys need not belong
     * to session i. Session, server and password records link to them by index instead.
     */
    private List<String> _keys;
    private List<String> _aliases;
    private List<String> _privateDalnonoServers;
    private List<String> _servers;
    private List<String> _users;
    /**
     * Per-session settings keyed by session name; entries can outlive their name in _sessions, but
     * only names still in the list are written out.
     */
    private Map<String, SessionNameInfo> _sessionInfos;
    private Map<String, ServerInfo> _serverInfos;
    /**
     * Saved passwords keyed by the server and user pair; lookups depend on ServerAndUser's value
     * equality.
     */
    private Map<ServerAndUser, String> _passwords;
    private boolean _savePassword;
    private boolean _debug;
    private PreviousSessionInfoSerializer _serializer;
    /**
     * Number of generateKey calls so far. It raises the hash iteration count and selects the key
     * length.
     */
    private int _keyGenPressCount;
    private SecureRandom _secureRandom;
    /**
     * SHA-256 digest created on the first generateKey call and reused afterwards.
     */
    private MessageDigest _md;
    private boolean _encryption256;
    private boolean _saveKey;

    private PreviousSessionInfo()
    {
        _savePassword = false;
        _debug = false;
        _serializer = new PreviousSessionInfoSerializer();
        _keyGenPressCount = 0;
        _secureRandom = new SecureRandom();
        _encryption256 = false;
        _saveKey = false;
        
        // Must stay last: load uses the serializer and random source set above, and when no
        // sessions are stored the default path calls generateKey.
        load();
    }
    
    public synchronized static PreviousSessionInfo instance()
    {
        if(_instance == null)
            _instance = new PreviousSessionInfo();
        
        return _instance;
    }
    
    public boolean use256Encryption()
    {
        return _encryption256;
    }
    
    public List<String> getSessionNames()
    {
        return Collections.unmodifiableList(_sessions);
    }
    
    public List<String> getSecurityKeys()
    {
        return Collections.unmodifiableList(_keys);
    }
    
    public List<String> getAliases()
    {
        return Collections.unmodifiableList(_aliases);
    }
        
    public List<String> getServerDnsNames()
    {
        return Collections.unmodifiableList(_servers);
    }
        
    public List<String> getPrivateDalnonoServerDnsNames() 
    {
        return Collections.unmodifiableList(_privateDalnonoServers);
    }
        
    /**
     * An unknown server gets a fresh PortInfo that is returned but not recorded.
     */
    public PortInfo getPortInfo(String server)
    {
        ServerInfo serverInfo = _serverInfos.get(server);
        return serverInfo != null ? serverInfo.getPortInfo() : new PortInfo();
    }
        
    public boolean isAttemptAutoRegister(String server)
    {
        ServerInfo serverInfo = _serverInfos.get(server);
        return serverInfo != null ? serverInfo.isAutoRegister() : DEFUALT_AUTO_REGISTER;
    }
                
    public List<String> getUsers()
    {
        return Collections.unmodifiableList(_users);
    }
        
    /**
     * Both server and user must match a saved pair; otherwise an empty string comes back.
     */
    public String getPassword(String server, String user)
    {
        ServerAndUser serverAndUser = new ServerAndUser(server, user);
        String password = _passwords.get(serverAndUser);
        
        return password != null ? password : "";
    }
    
    public String getSecurityKey(String sessionName)
    {
        SessionNameInfo sessionInfo = _sessionInfos.get(sessionName);
        String key = (sessionInfo != null ? sessionInfo.getKey() : "");
        // The recorded key is hidden while key saving is off, so the caller sees "" even when a
        // key is still held in memory.
        return isSaveKey() ? key : "";
    }
    
    public String getAlias(String sessionName)
    {
        SessionNameInfo sessionInfo = _sessionInfos.get(sessionName);
        return (sessionInfo != null ? sessionInfo.getAlias() : "");
    }
    
    public boolean isUseDefaultServer(String sessionName)
    {
        SessionNameInfo sessionInfo = _sessionInfos.get(sessionName);
        return (sessionInfo != null ? sessionInfo.isUseDefaultServer() : DEFUALT_USE_DEF_SERVER);
    }
    
    public boolean isUsePrivateDalnonoServer(String sessionName)
    {
        SessionNameInfo sessionInfo = _sessionInfos.get(sessionName);
        return (sessionInfo != null ? sessionInfo.isUsePrivateDalnonoServer() : false);
    }
    
    public String getPrivateDalnonoServerDnsName(String sessionName)
    {
        SessionNameInfo sessionInfo = _sessionInfos.get(sessionName);
        return sessionInfo != null ? sessionInfo.getPrivateDalnonoServerDnsName() : "";
    }
    
    public String getServerDnsName(String sessionName)
    {
        SessionNameInfo sessionInfo = _sessionInfos.get(sessionName);
        return sessionInfo != null ? sessionInfo.getServerDnsName() : "";
    }
        
    public String getUser(String server)
    {
        ServerInfo serverInfo = _serverInfos.get(server);
        return serverInfo != null ? serverInfo.getUser() : "";
    }
    
    public boolean isSavePassword()
    {
        return _savePassword;
    }
    
    public boolean isDebug()
    {
        return _debug;
    }

    public boolean isSaveKey()
    {
        return _saveKey;
    }

    /**
     * Builds a random base-36 key by hashing 32 random bytes a random number of times, then mixing
     * each digest byte into a fresh random long.
     */
    public String generateKey()
    {
        _keyGenPressCount++;
        
        try
        {
            // If SHA-256 cannot be obtained the exception is only reported, and _md stays null.
            if(_md == null)
                _md = MessageDigest.getInstance("SHA-256");
        }
        catch(NoSuchAlgorithmException ex)
        {
            NormalException.showStackTrace(ex);
        }
        
        byte[] randomBytes = new byte[32];
        _secureRandom.nextBytes(randomBytes);
        
        // Low byte of a random int (0 to 255) plus the press count; for example, a low byte of 16
        // on the third press gives 19 updates.
        int randIters = (_secureRandom.nextInt() & 0xFF) + _keyGenPressCount;
        for(int ii = 0; ii < randIters; ii++)
            _md.update(randomBytes);

        // digest() yields 32 bytes and resets _md, so the next call starts from an empty digest
        // state.
        randomBytes = _md.digest();
        String keyTemp = "";
        for(int ii = 0; ii < 32; ii++)
        {
            long tempLong = _secureRandom.nextLong();
            for(int jj = 0; jj < 8; jj++)
            {
                // The byte is sign-extended before shifting by 0, 8, ... 56 bits, so a negative
                // byte also flips the bits above its own position.
                tempLong ^= ((long)randomBytes[ii]) << (jj * 8);
            }
            
            // Each long is written in base 36 with its first character dropped, so 32 pieces give
            // enough text for the longest 30-character key.
            keyTemp += StringUtilities.toStringUnsignedLong(tempLong, 36).substring(1);
        }
        
        //key length cycles between 10, 20 and 30 characters with each press
        String key = keyTemp.substring(0, 10 + (10 * (_keyGenPressCount % 3)));
        
        return key;
    }

    private void store()
    {
        _serializer.store();
    }

    private void load()
    {
        _serializer.load();
    }

    /**
     * Records one session's settings and makes them the most recent, then overwrites the global
     * flags with this call's values and saves everything at once.
     */
    public void add(
        String session, 
        String key, 
        String alias, 
        boolean useDefaultServer,
        boolean usePrivateDalnonoServer,
        String privateDalnonoServer,
        String server, 
        PortInfo portInfo, 
        boolean autoRegister,
        String user,
        String password, 
        boolean savePassword, 
        boolean debug,
        boolean use256Encryption,
        boolean saveKey)
    {
        // Sessions, keys, aliases, private servers and users keep ten entries; servers keep
        // twenty.
        final int LIMIT = 10;
        final int SERVER_LIMIT = LIMIT * 2;

        // When keys are not saved, an empty key goes into both the key list and the session info.
        key = saveKey ? key : "";

        addFirst(_sessions, session, LIMIT);
        addFirst(_keys, key, LIMIT);
        addFirst(_aliases, alias, LIMIT);
        addFirst(_privateDalnonoServers, privateDalnonoServer, LIMIT);
        addFirst(_servers, server, SERVER_LIMIT);
        addFirst(_users, user, LIMIT);

        // Replaces any earlier info for the same session or server; the maps themselves are not
        // trimmed.
        _sessionInfos.put(session, new SessionNameInfo(key, alias, useDefaultServer, usePrivateDalnonoServer, privateDalnonoServer, server));
        _serverInfos.put(server, new ServerInfo(portInfo, autoRegister, user));
        
        ServerAndUser serverAndUser = new ServerAndUser(server, user);
        // A password is kept only when it is non-empty and saving is on; otherwise any saved
        // password for this server and user is dropped.
        if(!password.isEmpty() && savePassword)
            _passwords.put(serverAndUser, password);
        else
            _passwords.remove(serverAndUser);

        _savePassword = savePassword;
        _debug = debug;
        _encryption256 = use256Encryption;
        _saveKey = saveKey;
        
        store();
    }

    /**
     * Moves value to the front and cuts the list to limit entries; for example, adding b to [a, b,
     * c] with limit 2 gives [b, a]. Only the first equal entry is removed.
     */
    private void addFirst(List<String> list, String value, int limit)
    {
        list.remove(value);
        list.add(0, value);
        while (list.size() > limit)
            list.remove(limit);
    }

    /**
     * Per-session settings: key, alias, server choice flags and the chosen server names.
     */
    private static class SessionNameInfo
    {
        private String _key;
        private String _alias;
        private boolean _useDefaultServer;
        private boolean _usePrivateDalnonoServer;
        private String _privateDalnonoServer;
        private String _server;

        public SessionNameInfo(String key, String alias, boolean useDefaultServer, boolean usePrivateDalnonoServer, String privateDalnonoServer, String server)

        {
            _key = key;
            _alias = alias;
            _useDefaultServer = useDefaultServer;
            _usePrivateDalnonoServer = usePrivateDalnonoServer;
            _privateDalnonoServer = privateDalnonoServer;
            _server = server;
        }

        public String getKey()
        {
            return _key;
        }

        public void setKey(String key)
        {
            _key = key;
        }

        public String getAlias()
        {
            return _alias;
        }

        public void setAlias(String alias)
        {
            _alias = alias;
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

        public String getPrivateDalnonoServerDnsName() 
        {
            return _privateDalnonoServer;
        }

        public void setPrivateDalnonoServerDnsName(String privatePatervaserverDnsName) 
        {
            _privateDalnonoServer = privatePatervaserverDnsName;
        }

        public String getServerDnsName()
        {
            return _server;
        }

        public void setServerDnsName(String serverDnsName)
        {
            _server = serverDnsName;
        }
    }
    
    /**
     * Per-server connection settings: ports, auto-register flag and the last user.
     */
    private static class ServerInfo
    {
        private PortInfo _portInfo;
        private boolean _autoRegister;
        private String _user;

        public ServerInfo(PortInfo portInfo, boolean autoRegister, String user)
        {
            _portInfo = portInfo;
            _autoRegister = autoRegister;
            _user = user;
        }

        public PortInfo getPortInfo()
        {
            return _portInfo;
        }

        public void setPortInfo(PortInfo portInfo)
        {
            _portInfo = portInfo;
        }

        public boolean isAutoRegister()
        {
            return _autoRegister;
        }

        public void setAutoRegister(boolean autoRegister)
        {
            _autoRegister = autoRegister;
        }

        public String getUser()
        {
            return _user;
        }

        public void setUser(String user)
        {
            _user = user;
        }
    }

    /**
     * Map key that pairs a server with a user; both fields take part in equality and hashing, and
     * nulls are allowed.
     */
    private static class ServerAndUser
    {
        private String _server;
        private String _user;

        public ServerAndUser(String server, String user)
        {
            _server = server;
            _user = user;
        }

        public String getServer()
        {
            return _server;
        }

        public void setServer(String server)
        {
            _server = server;
        }

        public String getUser()
        {
            return _user;
        }

        public void setUser(String user)
        {
            _user = user;
        }
        
        /**
         * Combines both field hashes with a null field counting as 0, matching the null handling
         * in equals.
         */
        @Override
        public int hashCode()
        {
            int hash = 3;
            hash = 59 * hash + (this._server != null ? this._server.hashCode() : 0);
            hash = 59 * hash + (this._user != null ? this._user.hashCode() : 0);
            return hash;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            // Exact class comparison, so a subclass instance never equals a ServerAndUser.
            if (getClass() != obj.getClass())
            {
                return false;
            }
            final ServerAndUser other = (ServerAndUser) obj;
            if ((this._server == null) ? (other._server != null) : !this._server.equals(other._server))
            {
                return false;
            }
            if ((this._user == null) ? (other._user != null) : !this._user.equals(other._user))
            {
                return false;
            }
            return true;
        }
    }

    /**
     * Reads and writes the outer object's fields to preferences as UTF-8 byte arrays holding list
     * strings built by StringUtilities.
     */
    private class PreviousSessionInfoSerializer
    {
        private static final String PREF_SESSIONS = "collab.sessions";
        private static final String PREF_KEYS = "collab.keys";
        private static final String PREF_ALIASES = "collab.aliases";
        private static final String PREF_PRIVATE_DALNONO_SERVERS = "collab.privateDalnonoServers";
        private static final String PREF_SERVERS = "collab.servers";
        private static final String PREF_USERS = "collab.users";
        private static final String PREF_SESSIONS_INFO = "collab.sessionsInfo";
        private static final String PREF_SERVER_INFO = "collab.serverInfo";
        private static final String PREF_PASSWORDS = "collab.pass";
        private static final String PREF_SAVE_PASSWORD = "collab.savePass";
        private static final String PREF_DEBUG = "collab.debug";
        private static final String PREF_SAVE_KEY = "collab.saveKey";
        private static final String PREF_ENCRYPTION = "collab.encryption256";

        private Preferences _prefs;

        public PreviousSessionInfoSerializer()
        {
            // Preferences node of this module as given by the NetBeans platform's NbPreferences.
            _prefs = NbPreferences.forModule(this.getClass());
        }

        /**
         * Writes the recent lists first, then the records that refer to them by index, then the
         * flags.
         */
        public void store()
        {
            store(PREF_SESSIONS, _sessions);

            // With key saving off, _keys is replaced in memory as well by a list of empty strings
            // of the same length, so getSecurityKeys also returns blanks afterwards.
            if(!_saveKey)
            {
                List<String> keys = new ArrayList<String>(_keys.size());
                for(int ii = 0; ii < _keys.size(); ii++)
                    keys.add("");

                _keys = keys;
            }

            store(PREF_KEYS, _keys);
            store(PREF_ALIASES, _aliases);
            store(PREF_PRIVATE_DALNONO_SERVERS, _privateDalnonoServers);
            store(PREF_SERVERS, _servers);
            store(PREF_USERS, _users);
            // Session records are written after _keys is blanked, so a session whose key is
            // non-empty gets index -1 when no position holds that key.
            storeSessioNameInfos();
            storeServerInfos();
            storePasswords();
            _prefs.putBoolean(PREF_DEBUG, _debug);
            _prefs.putBoolean(PREF_ENCRYPTION, _encryption256);
            _prefs.putBoolean(PREF_SAVE_KEY, _saveKey);
        }

        /**
         * Lists must be loaded before the records, because each record resolves indexes against
         * them.
         */
        public void load()
        {
            _sessions = load(PREF_SESSIONS);
            
            // No stored sessions means nothing else is read and every structure is rebuilt from
            // defaults.
            if(!_sessions.isEmpty())
            {
                _keys = load(PREF_KEYS);
                _aliases = load(PREF_ALIASES);
                _privateDalnonoServers = load(PREF_PRIVATE_DALNONO_SERVERS);
                _servers = load(PREF_SERVERS);
                _users = load(PREF_USERS);
                loadSessionNameInfos();
                loadServerInfos();
                loadPasswords();
                _debug = _prefs.getBoolean(PREF_DEBUG, false);
                _encryption256 = _prefs.getBoolean(PREF_ENCRYPTION, false);
                _saveKey = _prefs.getBoolean(PREF_SAVE_KEY, false);
            }
            else
                generateDefaults();
        }
        
        /**
         * Creates empty collections, one session named after the licensed user with a fresh key,
         * and a fixed set of servers, then saves them.
         */
        private void generateDefaults()
        {
            //for the defaults:
            //generate a session name from the user's alias and random bits of a UUID
            //make its key the result of generateKey();
            //make servers a default list of common jabber servers
            
            _sessions = new ArrayList<String>();
            _keys = new ArrayList<String>();
            _aliases = new ArrayList<String>();
            _privateDalnonoServers = new ArrayList<String>();
            _servers = new ArrayList<String>();
            _users = new ArrayList<String>();
            _sessionInfos = new HashMap<String, SessionNameInfo>();
            _serverInfos = new HashMap<String, ServerInfo>();
            _passwords = new HashMap<ServerAndUser, String>();
            
            UserInfo userInfo = new UserInfo(LicenseManager.getDefault().getLicenseMode(false));
            String alias = userInfo.getFullName();
            alias = StringUtilities.keepOnlyAlphaNumeric(alias);
            long randomLong = UUID.randomUUID().getLeastSignificantBits() & 0x000000000000FFFFFl;
            // The low 16 bits of a random UUID give 0 to 65535, which is at most four upper-case
            // base-36 characters after the alphanumeric alias.
            String session = alias + StringUtilities.toStringUnsignedLong(randomLong, 36).toUpperCase();
            _sessions.add(session);
            
            // Stored in the session info, but _saveKey is still false here, so store() blanks
            // _keys before writing.
            String key = generateKey();
            _keys.add(key);
            
            _aliases.add(alias);

            _sessionInfos.put(session, new SessionNameInfo(key, alias, true, false, "", ""));
            
            // Each default server gets default ports, auto-register on and no user.
            final String[] servers = {"jabber.de", "jabber.iitsp.com", "comm.unicate.me", "forumanalogue.fr", "jabber.se", "rkquery.de"};
            
            for(String server : servers)
            {
                _servers.add(server);
                _serverInfos.put(server, new ServerInfo(new PortInfo(), true, ""));
            }
            
            _encryption256 = false;
            
            // Resolves to this serializer's store(), writing the defaults right away.
            store();
        }

        private void store(String preferenceKey, List<String> values)
        {
            store(preferenceKey, StringUtilities.listToString(values));
        }


        private void store(String preferenceKey, String value)
        {
            try
            {
                // UTF-8 is a charset every Java runtime must support, so the catch below only
                // reports.
                _prefs.putByteArray(preferenceKey, value.getBytes("UTF-8"));
            }
            catch (UnsupportedEncodingException ex)
            {
                NormalException.showStackTrace(ex);
            }
        }

        private List<String> load(String preferenceKey)
        {
            return StringUtilities.listFromString(loadStr(preferenceKey));
        }

        /**
         * A missing preference gives an empty byte array and so an empty string.
         */
        private String loadStr(String preferenceKey)
        {
            byte[] bytes = _prefs.getByteArray(preferenceKey, new byte[0]);

            String value = "";
            try
            {
                value = new String(bytes, "UTF-8");
            }
            catch (UnsupportedEncodingException ex)
            {
                NormalException.showStackTrace(ex);
            }

            return value;
        }

        /**
         * Records are written in _sessions order; loading pairs record i with session i by
         * position.
         */
        private void storeSessioNameInfos()
        {
            List<String> sessionNameInfos = new ArrayList<String>();
            for(String session : _sessions)
            {
                sessionNameInfos.add(sessionNameInfoToString(session));
            }
            
            store(PREF_SESSIONS_INFO, StringUtilities.listToString(sessionNameInfos));
        }

        /**
         * Six comma-separated fields; for example, key index 0, alias index 2, default server on,
         * server index 5, private server off and not listed gives "0,2,1,5,0,-1".
         */
        private String sessionNameInfoToString(String sessionName)
        {
            StringBuilder sb = new StringBuilder();
            SessionNameInfo sessionNameInfo = _sessionInfos.get(sessionName);
            // indexOf returns -1 when the value is not in the list, which loading turns back into
            // an empty string.
            sb.append(_keys.indexOf(sessionNameInfo.getKey())).append(","); //0
            sb.append(_aliases.indexOf(sessionNameInfo.getAlias())).append(","); //1
            sb.append(sessionNameInfo.isUseDefaultServer() ? "1" : "0").append(","); //2
            sb.append(_servers.indexOf(sessionNameInfo.getServerDnsName())).append(","); //3
            sb.append(sessionNameInfo.isUsePrivateDalnonoServer() ? "1" : "0").append(","); //4
            sb.append(_privateDalnonoServers.indexOf(sessionNameInfo.getPrivateDalnonoServerDnsName())); //5

            return sb.toString();
        }

        /**
         * Records follow _servers order; loading pairs record j with server j by position.
         */
        private void storeServerInfos()
        {
            List<String> serverInfos = new ArrayList<String>();
            for(String server : _servers)
            {
                serverInfos.add(serverInfoToString(server));
            }
            
            store(PREF_SERVER_INFO, StringUtilities.listToString(serverInfos));
        }

        /**
         * Seven fields with empty text for default ports; for example, all default ports,
         * auto-register on, user index 1 and NORMAL selected gives ",1,1,,,,NORMAL".
         */
        private String serverInfoToString(String server)
        {
            StringBuilder sb = new StringBuilder();

            ServerInfo serverInfo = _serverInfos.get(server);
            PortInfo portInfo = serverInfo.getPortInfo();

            sb.append(portToString(portInfo, PortType.NORMAL)).append(","); //0
            sb.append(serverInfo.isAutoRegister() ? "1" : "0").append(","); //1
            sb.append(_users.indexOf(serverInfo.getUser())).append(","); //2

            sb.append(portToString(portInfo, PortType.SSL)).append(","); //3
            sb.append(portToString(portInfo, PortType.HTTP)).append(","); //4
            sb.append(portToString(portInfo, PortType.HTTPS)).append(","); //5
            sb.append(portInfo.getSelectedType().name()); //6

            return sb.toString();
        }

        /**
         * Only ports that differ from the type's default are written, so an empty field leaves the
         * port a new PortInfo already has.
         */
        private String portToString(PortInfo info, PortType type)
        {
            String port = "";
            int defaultPort = type.getDefaultPort();
            int iport = info.getPort(type);
            if(iport != defaultPort)
            {
                port = Integer.toString(iport);
            }

            return port;
        }

        /**
         * Only pairs of servers and users still in the lists are written; passwords for dropped
         * servers or users are not saved.
         */
        private void storePasswords()
        {
            List<String> passwordInfos = new ArrayList<String>();
            for(String server : _servers)
            {
                for(String user : _users)
                {
                    String password = _passwords.get(new ServerAndUser(server, user));
                    
                    if(password != null)
                    {
                        try
                        {
                            // A record that fails to encode is reported and left out; the others
                            // are still written.
                            passwordInfos.add(passwordInfoToString(server, user, password));
                        }
                        catch (UnsupportedEncodingException ex)
                        {
                            NormalException.showStackTrace(ex);
                        }
                        catch(GeneralSecurityException ex)
                        {
                            NormalException.showStackTrace(ex);
                        }
                    }
                }
            }
            
            store(PREF_PASSWORDS, StringUtilities.listToString(passwordInfos));
            _prefs.putBoolean(PREF_SAVE_PASSWORD, _savePassword);
        }

        /**
         * Server index, user index and the text from StringUtilities.basicEncrypt; for example,
         * server 0 and user 2 give "0,2," followed by that text.
         */
        private String passwordInfoToString(String server, String user, String password)
            throws UnsupportedEncodingException, GeneralSecurityException
        {
            StringBuilder sb = new StringBuilder();
            sb.append(_servers.indexOf(server)).append(","); //0
            sb.append(_users.indexOf(user)).append(","); //1
            sb.append(StringUtilities.basicEncrypt(password)); //2
            
            return sb.toString();
        }

        /**
         * Rebuilds the session map from records matched by position to _sessions; a record with
         * fewer than four fields is skipped.
         */
        private void loadSessionNameInfos()
        {
            _sessionInfos = new HashMap<String, SessionNameInfo>();
            List<String> sessionNameInfos = load(PREF_SESSIONS_INFO);
            int count = 0;
            for(String sessionNameInfo : sessionNameInfos)
            {
                try
                {
                    String[] tokens = sessionNameInfo.split(",");
                    if(tokens.length >= 4)
                    {
                        // count advances even when a record is skipped or fails, so later records
                        // stay paired with the right session.
                        String session = _sessions.get(count);

                        int keyIndex = Integer.parseInt(tokens[0]);
                        // Index -1 maps back to an empty string; an index past the list's end
                        // throws and the record is skipped.
                        String key = keyIndex >= 0 ? _keys.get(keyIndex) : "";

                        int aliasIndex = Integer.parseInt(tokens[1]);
                        String alias = aliasIndex >= 0 ? _aliases.get(aliasIndex) : "";

                        // Any value but "0" counts as on.
                        boolean useDefaultServer = !"0".equals(tokens[2]);

                        int serverIndex = Integer.parseInt(tokens[3]);
                        String server = serverIndex >= 0 ? _servers.get(serverIndex) : "";

                        String privateDalnonoServer = "";
                        boolean usePrivateDalnonoServer = false;
                        // Records with fewer than six fields keep the private server off and
                        // empty.
                        if(tokens.length >= 6)
                        {
                            usePrivateDalnonoServer = !"0".equals(tokens[4]);

                            int privateDalnonoServerIndex = Integer.parseInt(tokens[5]);
                            privateDalnonoServer = privateDalnonoServerIndex >= 0 ? _privateDalnonoServers.get(privateDalnonoServerIndex) 
                                    : "";
                        }

                        _sessionInfos.put(session,
                                new SessionNameInfo(key, alias, useDefaultServer, usePrivateDalnonoServer, privateDalnonoServer, server));
                    }
                }
                catch(Exception ex)
                {
                    // A malformed record is reported and skipped instead of stopping the load.
                    NormalException.showStackTrace(ex);
                }

                count++;
            }
        }

        private void loadServerInfos()
        {
            _serverInfos = new HashMap<String, ServerInfo>();
            List<String> serverInfos = load(PREF_SERVER_INFO);
            int count = 0;
            for(String serverInfo : serverInfos)
            {
                try
                {
                    // Limit -1 keeps trailing empty strings, so empty port fields still hold their
                    // positions.
                    String[] tokens = serverInfo.split(",", -1);
                    if(tokens.length >= 3)
                    {
                        String server = _servers.get(count);

                        PortInfo portInfo = new PortInfo();
                        if(!tokens[0].trim().isEmpty()) //NORMAL port
                            portInfo.setPort(PortType.NORMAL, Integer.parseInt(tokens[0]));

                        boolean autoRegister = !"0".equals(tokens[1]);

                        int userIndex = Integer.parseInt(tokens[2]);
                        String user = userIndex >= 0 ? _users.get(userIndex) : "";

                        // Records with three to six fields set only the normal port, auto-register
                        // flag and user.
                        if(tokens.length >= 7) //SSL, HTTP, HTTPS ports and selected port type
                        {
                            if(!tokens[3].trim().isEmpty()) //SSL port
                                portInfo.setPort(PortType.SSL, Integer.parseInt(tokens[3]));

                            if(!tokens[4].trim().isEmpty()) //HTTP port
                                portInfo.setPort(PortType.HTTP, Integer.parseInt(tokens[4]));

                            if(!tokens[5].trim().isEmpty()) //HTTPS port
                                portInfo.setPort(PortType.HTTPS, Integer.parseInt(tokens[5]));

                            PortType portType;
                            try
                            {
                                portType = PortType.valueOf(tokens[6]);
                            }
                            catch(IllegalArgumentException ex)
                            {
                                // An unknown type name falls back to AUTO, and the rest of the
                                // record is kept.
                                portType = PortType.AUTO;
                            }
                            portInfo.setSelectedType(portType);
                        }

                        _serverInfos.put(server, new ServerInfo(portInfo, autoRegister, user));
                    }
                }
                catch(Exception ex)
                {
                    NormalException.showStackTrace(ex);
                }

                count++;
            }
        }

        /**
         * Rebuilds the password map from index records; any entry without exactly three fields or
         * with a negative index is ignored.
         */
        private void loadPasswords()
        {
            _passwords = new HashMap<ServerAndUser, String>();
            List<String> passwordInfos = load(PREF_PASSWORDS);
            for(String passwordInfo : passwordInfos)
            {
                try
                {
                    String[] tokens = passwordInfo.split(",");
                    if(tokens.length == 3)
                    {
                        int serverIndex = Integer.parseInt(tokens[0]);
                        int userIndex = Integer.parseInt(tokens[1]);

                        if(serverIndex >= 0 && userIndex >= 0)
                        {
                            String server = _servers.get(serverIndex);
                            String user = _users.get(userIndex);
                            // Decrypted with StringUtilities.basicDecrypt, the counterpart of the
                            // basicEncrypt call used when storing.
                            String password = StringUtilities.basicDecrypt(tokens[2]);

                            _passwords.put(new ServerAndUser(server, user), password);
                        }
                    }
                }
                catch(Exception ex)
                {
                    NormalException.showStackTrace(ex);
                }
            }
            // Read even when no password records exist, defaulting to off.
            _savePassword = _prefs.getBoolean(PREF_SAVE_PASSWORD, false);
        }
    }
}
