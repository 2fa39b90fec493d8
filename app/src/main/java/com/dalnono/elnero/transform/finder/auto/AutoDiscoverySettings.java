package com.dalnono.elnero.transform.finder.auto;

import org.openide.util.NbPreferences;

/**
 * How often the installed hub items are discovered again while the user is idle.
 */
public class AutoDiscoverySettings {
    private static final String PREF_REDISCOVER_PERIOD = "elnero.discover.auto.period.minutes";
    private static final AutoDiscoverySettings DEFAULT = new AutoDiscoverySettings();

    public static AutoDiscoverySettings getDefault() {
        return DEFAULT;
    }

    public int getRediscoverPeriodMinutes() {
        // Sixty minutes unless the preference is set. It is read on every call and not
        // range-checked, so zero or negative values come back as they are.
        return NbPreferences.forModule(AutoDiscoverySettings.class).getInt(PREF_REDISCOVER_PERIOD, 60);
    }
}
