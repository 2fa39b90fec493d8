/*
 * Persists per-index home panel state in this module's NetBeans preferences, keyed by prefix plus
 * index, e.g. "elnero.home.size2" for index 2. Sizes default to 0, which callers treat as unset,
 * and visibility defaults to true.
 */
package com.dalnono.elnero.welcome.home;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class HomeSettings {
    private static final String PREF_SIZE = "elnero.home.size";
    private static final String PREF_VISIBLE = "elnero.home.visible";

    public int getPanelSize(int index){
        return getPrefs().getInt(PREF_SIZE + index, 0);
    }

    public void setPanelSize(int index, int size){
        getPrefs().putInt(PREF_SIZE + index, size);
    }
    
    public boolean isPanelVisible(int index){
        return getPrefs().getBoolean(PREF_VISIBLE + index, true);
    }

    public void setPanelVisible(int index, boolean visible){
        getPrefs().putBoolean(PREF_VISIBLE + index, visible);
    }
    
    private Preferences getPrefs(){
        return NbPreferences.forModule(HomeSettings.class);
    }
}
