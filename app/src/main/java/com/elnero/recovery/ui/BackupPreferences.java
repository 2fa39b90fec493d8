/*
 * Process-wide singleton around this module's NbPreferences store, holding one boolean: whether
 * graph recovery is on. Callers register Consumer listeners under a string key; each key maps to
 * at most one wrapped PreferenceChangeListener, so registering again under the same key replaces
 * the earlier one.
 */
package com.elnero.recovery.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/*
 *
 * Class handling the graph recovery preferences.
 * 
 */
public class BackupPreferences {
    
    private static final String PREF_RECOVERY_ENABLED = "recoveryEnabled";
    private static final boolean PREF_RECOVERY_ENABLED_DEFAULT = true; // graph recovery on by default
    /**
     * Created on first call to the synchronized getInstance.
     */
    private static BackupPreferences INSTANCE;
    
    /**
     * Maps each key to the wrapper actually added to prefs, because removal needs that exact
     * object.
     */
    private final Map<String, PreferenceChangeListener> listenersMap;
    private final Preferences prefs;
    
    private BackupPreferences() {
        this.prefs = NbPreferences.forModule(BackupPreferences.class);
        this.listenersMap = new HashMap<>();
    }
    
    public static synchronized BackupPreferences getInstance() { 
        if(INSTANCE == null) {
            INSTANCE = new BackupPreferences();
        }
        return INSTANCE;
    }
    
    public void setRecoveryEnabled(boolean enabled) {
        this.prefs.putBoolean(PREF_RECOVERY_ENABLED, enabled);
    }
    
    public boolean isRecoveryEnabled() {
        // Reports true when the key has never been set.
        return this.prefs.getBoolean(PREF_RECOVERY_ENABLED, PREF_RECOVERY_ENABLED_DEFAULT);
    }
    
    public void addRecoveryEnabledListener(final String listenerKey ,final Consumer<Boolean> listener) {
        // Drops any listener already under this key so the two do not both stay attached.
        removeListenerIfExists(listenerKey);
        PreferenceChangeListener pcl = evt -> {
                // The store listener sees every key, so events for other keys are ignored.
                // Boolean.valueOf gives true only for "true" (any case); any other text, or null,
                // gives false.
                if(evt.getKey().equals(PREF_RECOVERY_ENABLED)) {
                    listener.accept(Boolean.valueOf(evt.getNewValue()));
                }
            };
        
        this.listenersMap.put(listenerKey, pcl);
        this.prefs.addPreferenceChangeListener(pcl);
    }
    
    public void removeRecoveryEnabledListener(final String listenerKey) {
        removeListenerIfExists(listenerKey);
    }

    private void removeListenerIfExists(String listenerKey) {
        PreferenceChangeListener pcl = this.listenersMap.get(listenerKey);
        if(pcl != null) {
            prefs.removePreferenceChangeListener(pcl);
            this.listenersMap.remove(listenerKey);
        }
    }
}
