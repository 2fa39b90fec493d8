/*
 * Reads and writes one global OAuth token refresh timeout, stored in this module's NetBeans
 * preferences.
 */
package com.dalnono.elnero.pws.api;

import java.util.prefs.Preferences;
import org.openide.util.NbPreferences;

public class OAuthTokenRefreshTimeout {

    private static final String PREF_TIMEOUT = "elnero.global.oauth.refresh.timeout";

    public static int getTimeout(){
        Preferences pref = NbPreferences.forModule(OAuthTokenRefreshTimeout.class);
        // Returns 10000 when nothing has been stored yet.
        return pref.getInt(PREF_TIMEOUT, 10000);
    }

    public static void setTimeout(int timeout) {
        // Persists the value under the same key that getTimeout reads.
        NbPreferences.forModule(OAuthTokenRefreshTimeout.class).putInt(PREF_TIMEOUT, timeout);
    }
}
