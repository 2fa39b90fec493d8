/*
 * Reads and writes two module preferences that VisiblePruner checks on every edge pass: whether
 * edges with both endpoints outside the view are held back (true by default) and the edge count
 * above which that starts (10000 by default).
 */
package com.dalnono.elnero.ui.graph.view2d;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class VisiblePrunerOptions {
    private static final String PREF_HIDE_PASSTHROUGH_EDGES = "elnero.hidePassthroughEdges";
    private static final String PREF_HIDE_PASSTHROUGH_COUNT = "elnero.hidePassthroughCount";

    public static boolean isHidePassthroughEdges() {
        return VisiblePrunerOptions.getPrefs().getBoolean("elnero.hidePassthroughEdges", true);
    }

    public static void setHidePassthroughEdges(boolean hide) {
        VisiblePrunerOptions.getPrefs().putBoolean("elnero.hidePassthroughEdges", hide);
    }

    public static int getStartHidingEdgesCount() {
        return VisiblePrunerOptions.getPrefs().getInt("elnero.hidePassthroughCount", 10000);
    }

    public static void setStartHidingEdgesCount(int count) {
        VisiblePrunerOptions.getPrefs().putInt("elnero.hidePassthroughCount", count);
    }

    /**
     * Every getter goes through here on each call, so a stored change applies from the next edge
     * pass.
     */
    private static Preferences getPrefs() {
        return NbPreferences.forModule(VisiblePrunerOptions.class);
    }
}
