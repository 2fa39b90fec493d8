package com.dalnono.elnero.transform.runner.api.impl;

import org.openide.util.NbPreferences;

/**
 * Whether links returned by the same transform between the same entities are merged into one.
 */
public class TransformMergeSettings {
    /**
     * Stored in this module's preferences and read on each call of isMergeLinks.
     */
    private static final String MERGE_LINKS = "mergeLinksFromSameTransform";

    public static boolean isMergeLinks() {
        // Link merging is on unless the preference is explicitly set to false.
        return NbPreferences.forModule(TransformMergeSettings.class).getBoolean(MERGE_LINKS, true);
    }

    public static void setMergeLinks(boolean mergeLinks) {
        NbPreferences.forModule(TransformMergeSettings.class).putBoolean(MERGE_LINKS, mergeLinks);
    }
}
