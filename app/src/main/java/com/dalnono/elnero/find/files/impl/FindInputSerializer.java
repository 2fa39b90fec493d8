/*
 * Stores the find-in-files choices in this module's NetBeans preferences and rebuilds them into a
 * new FindInFilesInput, so the last search can be restored. save and load use the same ten keys,
 * one per setting. load falls back to a default for any key that was never written.
 */
package com.dalnono.elnero.find.files.impl;

import com.dalnono.elnero.find.files.FindInFilesInput;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * All methods are static, and each call fetches the preference node again, so there is no instance
 * state to keep in step.
 */
public class FindInputSerializer {
    /**
     * Renaming any key makes load miss the value saved under the old name and return that key's
     * default.
     */
    private static final String PREF_TEXT = "fifText";
    private static final String PREF_RECURSIVE = "fifRecursive";
    private static final String PREF_CASE = "fifCaseSensitive";
    private static final String PREF_ENTITIES = "fifEntities";
    private static final String PREF_LINKS = "fifLinks";
    private static final String PREF_VALUE = "fifValue";
    private static final String PREF_PROPERTIES = "fifProperties";
    private static final String PREF_DISPLAY_INFO = "fifDisplayInfo";
    private static final String PREF_NOTES = "fifNotes";
    private static final String PREF_REGEX = "fifRegex";

    public static void save(FindInFilesInput settings) {
        Preferences prefs = getPreferences();
        // The pattern's string form is stored as the search text, and load passes it back through
        // setText.
        prefs.put(PREF_TEXT, settings.getPattern().toString());
        prefs.putBoolean(PREF_REGEX, settings.isRegex());
        prefs.putBoolean(PREF_RECURSIVE, settings.isRecursive());
        prefs.putBoolean(PREF_CASE, settings.isCaseSensitive());
        prefs.putBoolean(PREF_ENTITIES, settings.isSearchEntities());
        prefs.putBoolean(PREF_LINKS, settings.isSearchLinks());
        prefs.putBoolean(PREF_VALUE, settings.isSearchValue());
        prefs.putBoolean(PREF_PROPERTIES, settings.isSearchProperties());
        prefs.putBoolean(PREF_DISPLAY_INFO, settings.isSearchDisplayInfo());
        prefs.putBoolean(PREF_NOTES, settings.isSearchNotes());
    }

    /**
     * When nothing has been stored yet, text is empty; regex, recursion and case sensitivity are
     * off; and only entities and values are searched.
     */
    public static FindInFilesInput load() {
        Preferences prefs = getPreferences();
        FindInFilesInput settings = new FindInFilesInput();
        settings.setText(prefs.get(PREF_TEXT, ""));
        settings.setIsRegex(prefs.getBoolean(PREF_REGEX, false));
        settings.setRecursive(prefs.getBoolean(PREF_RECURSIVE, false));
        settings.setCaseSensitive(prefs.getBoolean(PREF_CASE, false));
        settings.setSearchEntities(prefs.getBoolean(PREF_ENTITIES, true));
        settings.setSearchLinks(prefs.getBoolean(PREF_LINKS, false));
        settings.setSearchValue(prefs.getBoolean(PREF_VALUE, true));
        settings.setSearchProperties(prefs.getBoolean(PREF_PROPERTIES, false));
        settings.setSearchDisplayInfo(prefs.getBoolean(PREF_DISPLAY_INFO, false));
        settings.setSearchNotes(prefs.getBoolean(PREF_NOTES, false));
        return settings;
    }

    private static Preferences getPreferences() {
        // The node is scoped to this class's module, so these keys do not mix with other modules'
        // preferences.
        return NbPreferences.forModule(FindInputSerializer.class);
    }
}
