package com.dalnono.elnero.licensing.free;

import com.dalnono.elnero.licensing.mode.LicenseMode;

import java.util.Collections;
import java.util.Map;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Stored details of the logged-in free / Elnero ID user (written by CeLoginUpdater).
 */
public class FreeLicensePrefs {
    static final String SUBJECT_KEY = "elnero.free.subject";

    /**
     * The API key of a free or Elnero ID user: the one sent with their licence (FreeApiKeys), else
     * the subject of their login; empty when neither is stored.
     */
    public static Map<String, String> getSubjectApiKeys(LicenseMode mode) {
        // A stored API key wins over the login subject.
        String apiKey = getPreferences().get(FreeApiKeys.API_KEY, null);
        if (apiKey != null && !apiKey.isEmpty()) {
            return Collections.singletonMap(FreeApiKeys.API_KEY, apiKey);
        }
        String subject = getPreferences().get(SUBJECT_KEY, null);
        // The map's key is the preference name ("elnero.free.apikey" or "elnero.free.subject"),
        // telling the caller which kind it got. The map is immutable.
        return subject == null || subject.isEmpty() ? Collections.emptyMap() : Collections.singletonMap(SUBJECT_KEY, subject);
    }

    static Preferences getPreferences() {
        return NbPreferences.forModule(FreeLicensePrefs.class);
    }
}
