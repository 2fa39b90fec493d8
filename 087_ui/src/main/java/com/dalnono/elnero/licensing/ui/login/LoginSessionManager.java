/*
 * Copies a login result or a Keycloak access token into the static store in A, and asks that store
 * whether a session is valid.
 */
package com.dalnono.elnero.licensing.ui.login;

import com.dalnono.elnero.licensing.free.A;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.keycloak.representations.AccessToken;

public class LoginSessionManager {
    private static final Logger LOG = Logger.getLogger(LoginSessionManager.class.getName());
    /**
     * A single eagerly created instance; both store methods synchronize on it, so two stores
     * cannot interleave their writes.
     */
    private static final LoginSessionManager INSTANCE = new LoginSessionManager();
    
    public static LoginSessionManager getInstance() {
        return INSTANCE;
    }
    
    public synchronized void storeSession(D result) {
        LOG.log(Level.INFO, "Session valid until {0}", result.H());
        A.F(result.G()); 
        A.H(result.E()); 
        A.C(result.B()); 
        A.B(""); 
        A.D(result.D());
        A.B(System.currentTimeMillis());
        A.A(result.H().getTime());
        A.G(result.A());
        A.A(result.F());
    }
    
    /**
     * Fills the same store fields as storeSession from the token's claims, but sets the expiry to
     * Long.MAX_VALUE and writes nothing matching storeSession's result.F() value.
     */
    public synchronized void storeToken(AccessToken accessToken) {
        A.F(accessToken.getGivenName()); 
        A.H(accessToken.getFamilyName()); 
        A.C(accessToken.getEmail()); 
        A.B(""); 
        A.D(accessToken.getSubject());
        A.B(System.currentTimeMillis());
        A.A(new Date(Long.MAX_VALUE).getTime());
        A.G(accessToken.getNickName());
    }

        
    /**
     * True when either A.N() or A.Q() is true; the answer comes from the static store, not from
     * any state in this object.
     */
    public boolean hasValidSession() {
        return A.N() || A.Q();
    }
}
