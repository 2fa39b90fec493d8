package com.dalnono.elnero.licensing.free;

import java.util.prefs.Preferences;

import org.keycloak.representations.AccessToken;

/**
 * Keeps the stored user (login subject) in step with the current login token.
 */
public class CeLoginUpdater {
    private static final CeLoginUpdater INSTANCE = new CeLoginUpdater();

    public static CeLoginUpdater getInstance() {
        return INSTANCE;
    }

    public void updateFromToken(AccessToken accessToken) {
        // No token leaves the stored subject untouched.
        if (accessToken == null) {
            return;
        }
        Preferences prefs = FreeLicensePrefs.getPreferences();
        // A token without a subject clears the stored one, so getSubjectApiKeys can no longer fall
        // back to it.
        if (accessToken.getSubject() == null) {
            prefs.remove(FreeLicensePrefs.SUBJECT_KEY);
        } else {
            prefs.put(FreeLicensePrefs.SUBJECT_KEY, accessToken.getSubject());
        }
    }
}
