package com.dalnono.elnero.transform.finder;

import org.openide.util.NbPreferences;

/**
 * Whether the first discovery of transforms (wizard or imported configuration) has completed.
 */
public class DiscoverySettings {
    private static final String PREF_DISCOVERY_COMPLETE = "discoveryComplete";

    public static boolean isDiscoveryComplete() {
        // Reads false until it has been set, so a fresh install counts as not completed.
        return NbPreferences.forModule(DiscoverySettings.class).getBoolean(PREF_DISCOVERY_COMPLETE, false);
    }

    public static void setDiscoveryComplete(boolean complete) {
        NbPreferences.forModule(DiscoverySettings.class).putBoolean(PREF_DISCOVERY_COMPLETE, complete);
    }
}
