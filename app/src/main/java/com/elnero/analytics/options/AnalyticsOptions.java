package com.elnero.analytics.options;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Whether usage analytics are enabled, kept in the module's NetBeans preferences and read on
 * every call. Analytics are enabled until the user turns them off in the options.
 */
public class AnalyticsOptions {
    private static final String PREF_ANALYTICS_ENABLED = "elnero.analyticsEnabled";
    private static final AnalyticsOptions DEFAULT = new AnalyticsOptions();

    public static AnalyticsOptions getDefault() {
        return DEFAULT;
    }

    /**
     * The value is read on every call, so a change in the options takes effect immediately. It
     * defaults to true.
     */
    public boolean isAnalyticsEnabled() {
        return getPrefs().getBoolean(PREF_ANALYTICS_ENABLED, true);
    }

    public void setAnalyticsEnabled(boolean enabled) {
        getPrefs().putBoolean(PREF_ANALYTICS_ENABLED, enabled);
    }

    private static Preferences getPrefs() {
        return NbPreferences.forModule(AnalyticsOptions.class);
    }
}
