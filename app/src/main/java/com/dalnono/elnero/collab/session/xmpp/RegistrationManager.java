package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.prefs.Preferences;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.openide.util.NbPreferences;

/**
 * Accounts for collaboration: on the default and private servers the program uses an account of its
 * own, made up once and kept in the preferences; where auto-registration is on, an account not yet
 * known to exist is registered in-band before logging in.
 */
class RegistrationManager
{
    private static RegistrationManager _instance;
    private final SecureRandom _random = new SecureRandom();

    public static synchronized RegistrationManager getInstance()
    {
        if(_instance == null)
            _instance = new RegistrationManager();
        return _instance;
    }

    /**
     * Returns the connection to go on with: the one given, or the one opened here to register.
     */
    public synchronized XMPPConnection updateRegistrationInfo(XMPPConnection cn, CollaborationSessionInfo info, ConnectionInitiationCallback cb)
            throws CollaborationException
    {
        // For these servers the account is the program's own, replacing any username and password
        // in info.
        boolean ownAccount = info.isUseDefaultServer() || info.isUsePrivateDalnonoServer();
        if(ownAccount)
        {
            String user = prefs().get("user." + info.getServer(), null);
            if(user == null)
            {
                // 40 random bits in base 36 give at most 8 characters after the prefix; the 96-bit
                // password at most 19.
                user = "elnero" + new BigInteger(40, _random).toString(36);
                // Stored per server name, so each server gets its own account, made once.
                prefs().put("user." + info.getServer(), user);
                prefs().put("password." + info.getServer(), new BigInteger(96, _random).toString(36));
            }
            info.setUsername(user);
            // Empty when no password is stored.
            info.setPassword(prefs().get("password." + info.getServer(), ""));
        }
        // Registration runs once per user@service; when cancelled it is skipped and no flag is
        // stored.
        if((ownAccount || info.isAutoRegister()) && !cb.isCancelled() && !prefs().getBoolean(registeredKey(info), false))
        {
            try
            {
                // A connection opened here is returned, so the caller continues on it.
                if(cn == null)
                    cn = XMPPConnectionFactory.create(info);
                if(!cn.isConnected())
                    cn.connect();
                AccountManager accounts = new AccountManager(cn);
                if(accounts.supportsAccountCreation())
                {
                    cb.progress(LogMessageLevel.Info, "Registering " + info.getUsername() + " at " + info.getService());
                    accounts.createAccount(info.getUsername(), info.getPassword());
                }
                // Also set when the server offers no account creation, so it is not asked again.
                prefs().putBoolean(registeredKey(info), true);
            }
            catch(XMPPException ex)
            {
                // 409: the account exists already.
                if(ex.getXMPPError() == null || ex.getXMPPError().getCode() != 409)
                    throw new CollaborationException("Registration failed: " + ex.getMessage(), ex, false);
                prefs().putBoolean(registeredKey(info), true);
            }
            catch(Exception ex)
            {
                // Any other failure stores no flag, so the next connection tries to register
                // again.
                throw new CollaborationException("Registration failed: " + ex.getMessage(), ex, false);
            }
        }
        return cn;
    }

    /**
     * The account is no longer taken to exist, so the next connection registers it again.
     */
    public synchronized void authenticationFailed(CollaborationSessionInfo info, ConnectionInitiationCallback cb)
    {
        prefs().remove(registeredKey(info));
        cb.progress(LogMessageLevel.Error, "The server did not accept user " + info.getUsername() + " and its password");
    }

    private String registeredKey(CollaborationSessionInfo info)
    {
        // Keyed by user and service, while the account itself is stored by server name.
        return "registered." + info.getUsername() + "@" + info.getService();
    }

    private Preferences prefs()
    {
        return NbPreferences.forModule(RegistrationManager.class);
    }
}
