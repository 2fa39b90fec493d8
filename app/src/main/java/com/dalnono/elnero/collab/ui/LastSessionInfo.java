/*
 * Keeps the settings of the last collaboration session in the module preferences and reads them
 * back into a fresh CollaborationSessionInfo, with built-in defaults for keys never written. Both
 * methods use the preferences of ShareNewGraphAction's module, so the keys are shared with that
 * module.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;

import java.security.GeneralSecurityException;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

class LastSessionInfo {

    private static final String CHATROOM = "investigation.name";
    private static final String ALIAS = "investigation.alias";
    private static final String KEY = "investigation.key";
    private static final String SERVER = "server.name";
    private static final String USER = "server.username";
    private static final String PASSWORD = "server.password";

    /**
     * Each field falls back to its default only when the key is missing; a stored empty string is
     * returned as it is.
     */
    public static CollaborationSessionInfo getLastInfo() {
        CollaborationSessionInfo info = new CollaborationSessionInfo();

        Preferences pref = NbPreferences.forModule(ShareNewGraphAction.class);

        // The chatRoom local holds the alias here and is reused for the room name below.
        String chatRoom = pref.get(ALIAS, "Thor");
        info.setAlias(chatRoom);

        // The password is stored through basicEncrypt; one stored before that reads as it is.
        String password = pref.get(PASSWORD, null);
        try {
            info.setPassword(password == null ? "password." : StringUtilities.basicDecrypt(password));
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            info.setPassword(password);
        }

        chatRoom = pref.get(CHATROOM, "maltegoroom1");
        info.setRoomName(chatRoom);

        String key = pref.get(KEY, "");
        info.setSecurityKey(key);

        String server = pref.get(SERVER, "jabber.de");
        info.setServer(server);

        String username = pref.get(USER, "elnero1");
        info.setUsername(username);

        return info;
    }

    /**
     * Preferences.put rejects null values, so every field of info read here must be set before
     * this call.
     */
    public static void setLastInfo( 
            final CollaborationSessionInfo info) 
    {
        Preferences pref = 
                NbPreferences.forModule(ShareNewGraphAction.class);
        
        pref.put(ALIAS, info.getAlias());
        // If encryption fails, the error is shown and the password key keeps its earlier value,
        // while the other keys are still written.
        try {
            pref.put(PASSWORD, StringUtilities.basicEncrypt(info.getPassword()));
        } catch (GeneralSecurityException ex) {
            NormalException.showStackTrace(ex);
        }
        pref.put(CHATROOM, info.getRoomName());
        pref.put(KEY, info.getSecurityKey());
        pref.put(SERVER, info.getServer());
        pref.put(USER, info.getUsername());
    }
}
