package com.dalnono.elnero.graph.table.ui.imprt.wizard;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Import choices remembered between runs of the import wizard for exported tables, in the module's
 * preferences.
 */
public class TabularImportSettings {
    /**
     * Same text as the "importLinkFiles" wizard property that the file step reads.
     */
    private static final String IMPORT_LINK_FILES = "importLinkFiles";

    private TabularImportSettings() {
    }

    public static boolean mustImportLinkFiles() {
        // Links files are imported unless the user has turned this off.
        return getPreferences().getBoolean(IMPORT_LINK_FILES, true);
    }

    public static void setImportLinksFiles(boolean importLinks) {
        getPreferences().putBoolean(IMPORT_LINK_FILES, importLinks);
    }

    private static Preferences getPreferences() {
        return NbPreferences.forModule(TabularImportSettings.class);
    }
}
