package com.dalnono.elnero.graph.table.ui.exp.wizard;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Export choices remembered between runs of the export wizard, in the module's preferences.
 */
public class TabularExportSettings {
    /**
     * Stored key names. Renaming one drops the value users have already saved.
     */
    private static final String SELECTION_ONLY = "exportSelectionOnly";
    private static final String REMOVE_DUPLICATE_ROWS = "removeDuplicateRows";

    private TabularExportSettings() {
    }

    public static boolean isExportSelectionOnly() {
        // False until a choice has been stored.
        return getPreferences().getBoolean(SELECTION_ONLY, false);
    }

    public static void setSelectionOnly(boolean selectionOnly) {
        getPreferences().putBoolean(SELECTION_ONLY, selectionOnly);
    }

    public static boolean isRemoveDuplicateRows() {
        return getPreferences().getBoolean(REMOVE_DUPLICATE_ROWS, false);
    }

    public static void setRemoveDuplicateRows(boolean removeDuplicates) {
        getPreferences().putBoolean(REMOVE_DUPLICATE_ROWS, removeDuplicates);
    }

    private static Preferences getPreferences() {
        // One node per module, shared by every caller of this class.
        return NbPreferences.forModule(TabularExportSettings.class);
    }
}
