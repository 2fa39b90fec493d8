/*
 * Stores import settings as static getters and setters backed by this module's NetBeans
 * preferences node, so values persist and are shared by every caller rather than held per
 * instance. Each getter supplies a default when the key was never written: sampling off with rate
 * 10, entity limit on at 10000, and link merging on.
 */
package com.dalnono.elnero.graph.table.io.convert;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class TabularGraphImportOptions {
    private static final String SAMPLING_ENABLED = "samplingEnabled";
    private static final String SAMPLING_RATE = "samplingRate";
    private static final String ENTITY_LIMIT_ENABLED = "entityLimitEnabled";
    private static final String ENTITY_LIMIT = "entityLimit";
    private static final String MERGE_LINKS = "mergeLinks";

    public static void setSamplingEnabled(boolean enabled) {
        getPreferences().putBoolean(SAMPLING_ENABLED, enabled);
    }

    public static boolean isSamplingEnabled() {
        return getPreferences().getBoolean(SAMPLING_ENABLED, false);
    }

    public static void setSamplingRate(int rate) {
        getPreferences().putInt(SAMPLING_RATE, rate);
    }

    public static int getSamplingRate() {
        return getPreferences().getInt(SAMPLING_RATE, 10);
    }

    public static void setEntityLimitEnabled(boolean enabled) {
        getPreferences().putBoolean(ENTITY_LIMIT_ENABLED, enabled);
    }

    public static boolean isEntityLimitEnabled() {
        return getPreferences().getBoolean(ENTITY_LIMIT_ENABLED, true);
    }

    public static void setEntityLimit(int limit) {
        getPreferences().putInt(ENTITY_LIMIT, limit);
    }

    public static int getEntityLimit() {
        return getPreferences().getInt(ENTITY_LIMIT, 10000);
    }

    public static void setMergeLinks(boolean merge) {
        getPreferences().putBoolean(MERGE_LINKS, merge);
    }

    public static boolean isMergeLinks() {
        return getPreferences().getBoolean(MERGE_LINKS, true);
    }

    /**
     * The node is looked up again on each call instead of being cached; every accessor in this
     * class reads or writes it through one of the five keys above.
     */
    private static Preferences getPreferences() {
        return NbPreferences.forModule(TabularGraphImportOptions.class);
    }
}
