package com.dalnono.elnero.util.ui.problemreport.settings;

import com.dalnono.elnero.util.MachineIDProvider;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Stored problem report settings: whether exception reports are sent without asking, and the
 * hashed machine ID that identifies this machine in reports.
 */
public class ProblemReportOptions {

    private static final String PREF_AUTO_SEND = "autoSendExceptions";

    private static ProblemReportOptions _default;

    public static synchronized ProblemReportOptions getDefault() {
        if (_default == null) {
            _default = new ProblemReportOptions();
        }
        return _default;
    }

    private Preferences prefs() {
        return NbPreferences.forModule(ProblemReportOptions.class);
    }

    public boolean isAutoSendExceptions() {
        // Off until the user turns it on.
        return prefs().getBoolean(PREF_AUTO_SEND, false);
    }

    public void setAutoSendExceptions(boolean autoSend) {
        prefs().putBoolean(PREF_AUTO_SEND, autoSend);
    }

    /**
     * SHA-256 (hex) of the first machine ID candidate, or "" when there is none.
     */
    public String getMachineIdHash() {
        String id;
        try {
            // A missing machine ID, as IllegalStateException or null, gives the empty string.
            id = MachineIDProvider.getDefault().getUniqueID();
        } catch (IllegalStateException ex) {
            return "";
        }
        if (id == null) {
            return "";
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Two lowercase hex digits per byte, sign ignored: byte -1 gives ff, so the result
                // is always 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Every Java runtime must provide SHA-256, so this path is not expected to be taken.
            return "";
        }
    }
}
