/*
 * Stores four show/hide flags for transform messages, one per severity, in this module's platform
 * preferences, read and written through static accessors. When nothing has been stored, debug
 * defaults to hidden and info, warning and error default to shown.
 */
package com.dalnono.elnero.transform.runner.impl;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class TransformFilterSettings {
    
    /**
     * Preference keys; changing one makes previously saved choices fall back to the defaults.
     */
    private static final String PREF_SHOW_DEBUG = "showDebug";
    private static final String PREF_SHOW_INFO = "showInfo";
    private static final String PREF_SHOW_WARNING = "showWarning";
    private static final String PREF_SHOW_ERROR = "showError";
    
    
    public static void setShowDebug(boolean showDebug) {
        getPreferences().putBoolean(PREF_SHOW_DEBUG, showDebug);
    }
    
    public static boolean isShowDebug() {
        
        return getPreferences().getBoolean(PREF_SHOW_DEBUG, false);
    }

    public static void setShowInfo(boolean showInfo) {
        getPreferences().putBoolean(PREF_SHOW_INFO, showInfo);
    }
    
    public static boolean isShowInfo() {
        
        return getPreferences().getBoolean(PREF_SHOW_INFO, true);
    
    }

    public static void setShowWarning(boolean showWarning) {
        getPreferences().putBoolean(PREF_SHOW_WARNING, showWarning);
    }
    
    public static boolean isShowWarning() {
        
        return getPreferences().getBoolean(PREF_SHOW_WARNING, true);
    
    }

    public static void setShowError(boolean showError) {
        getPreferences().putBoolean(PREF_SHOW_ERROR, showError);
    }
    
    public static boolean isShowError() {
        
        return getPreferences().getBoolean(PREF_SHOW_ERROR, true);
    }
    
    /**
     * Looked up on each call rather than cached; every getter and setter goes through the same
     * node keyed by this class's module.
     */
    private static Preferences getPreferences() {
        return NbPreferences.forModule(TransformFilterSettings.class);
    }
}
