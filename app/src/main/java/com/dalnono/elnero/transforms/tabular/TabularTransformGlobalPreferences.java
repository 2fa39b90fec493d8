/*
 * Stores the global search's favorite flag as a boolean in the module's NetBeans preferences,
 * defaulting to false, and lets callers listen for changes. Every method fetches the preferences
 * node afresh through getPrefs.
 */
package com.dalnono.elnero.transforms.tabular;

import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class TabularTransformGlobalPreferences {

    private static final String PREF_GLOBAL_FAVORITED = "elnero.tabular.transforms.global.search.favorited";

    public static boolean isGlobalSearchFavorited() {
        return getPrefs().getBoolean(PREF_GLOBAL_FAVORITED, false);
    }

    public static void setGlobalSearchFavorited(boolean favorite) {
        // Writes only when the stored value differs, so setting the same value again leaves the
        // preferences untouched.
        if (isGlobalSearchFavorited() != favorite) {
            getPrefs().putBoolean(PREF_GLOBAL_FAVORITED, favorite);
        }
    }

    public static void addPreferenceChangeListener(PreferenceChangeListener listener) {
        getPrefs().addPreferenceChangeListener(listener);
    }

    public static void removePreferenceChangeListener(PreferenceChangeListener listener) {
        getPrefs().removePreferenceChangeListener(listener);
    }

    private static Preferences getPrefs() {
        return NbPreferences.forModule(TabularTransformGlobalPreferences.class);
    }
}
