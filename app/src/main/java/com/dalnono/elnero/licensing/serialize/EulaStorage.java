/*
 * Saves and restores a single EulaAgreement in the NetBeans module preferences of this class,
 * under three fixed keys for text, version and acceptance. Each save overwrites the previous
 * agreement. Loading yields an empty Optional when no text is stored.
 */
package com.dalnono.elnero.licensing.serialize;

import com.dalnono.elnero.util.Args;

import java.util.Optional;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.StringUtils;
import org.openide.util.NbPreferences;

public class EulaStorage {
    private static final String TEXT_PREF_KEY = "elnero.license.eula.text";
    private static final String VERSION_PREF_KEY = "elnero.license.eula.version";
    private static final String ACCEPTED_PREF_KEY = "elnero.license.eula.accepted";

    public static void saveEula(EulaAgreement eula) {
        Args.notNull(eula, "eula");

        // The agreement's constructor has already rejected blank text and version, so none of the
        // values passed to put is null.
        Preferences prefs = getPreferences();
        prefs.put(TEXT_PREF_KEY, eula.getText());
        prefs.put(VERSION_PREF_KEY, eula.getVersion());
        prefs.putBoolean(ACCEPTED_PREF_KEY, eula.isAccepted());
    }

    public static Optional<EulaAgreement> loadEula() {
        Preferences prefs = getPreferences();
        String text = prefs.get(TEXT_PREF_KEY, null);
        String version = prefs.get(VERSION_PREF_KEY, null);
        // When no flag is stored, the agreement counts as accepted.
        boolean accepted = prefs.getBoolean(ACCEPTED_PREF_KEY, true);

        // Only the text is tested here. A stored text without a version still reaches the
        // constructor, where the version check applies.
        EulaAgreement eula = StringUtils.isBlank(text) ? null : new EulaAgreement(text, version, accepted);
        return Optional.ofNullable(eula);
    }

    private static Preferences getPreferences() {
        return NbPreferences.forModule(EulaStorage.class);
    }
}
