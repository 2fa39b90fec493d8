package com.dalnono.elnero.util.ui.privacymode;

import com.dalnono.elnero.util.Args;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Reads/writes the nbPrefs for privacy mode. Listeners can be registered to
 * receive changes of the default config and newly written configs.
 */
public class PrivacyModeSettings {

    //property name for notifying listeners when the privacy mode has been updated via the pref file or by the wizard
    public static final String PROP_MODE_SET = "PrivacyModeSet";

    private static final Logger LOG = Logger.getLogger(PrivacyModeSettings.class.getName());
    /**
     * Single shared instance, so all listeners see every change.
     */
    private static final PrivacyModeSettings INSTANCE = new PrivacyModeSettings();

    private static final String PREF_PRIVACY_MODE_SETTINGS = "PrivacyModeSettings";

    private final PropertyChangeSupport _support = new PropertyChangeSupport(this);

    /**
     * Get singleton instance
     *
     * @return the singleton instance
     */
    public static PrivacyModeSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Indicates whether the privacy mode has been set.
     *
     * @return true if the privacy mode has been set
     */
    public boolean isPrivacyModeSet() {
        // True once any value is stored, even one that no longer matches a mode.
        return (getPreferences().get(PREF_PRIVACY_MODE_SETTINGS, null) != null);
    }

    /**
     * Sets the privacy mode in the elnero prefs file and fires the property
     * "PrivacyModeSet" to notify all listeners about this change.
     *
     * @param mode privacy mode to set
     */
    public void setPrivacyMode(PrivacyMode mode) {
        Args.notNull(mode, "mode");
        getPreferences().put(PREF_PRIVACY_MODE_SETTINGS, mode.name());
        // The old value is always null, so every call notifies listeners, even when the mode did
        // not change.
        _support.firePropertyChange(PROP_MODE_SET, null, mode);
    }

    /**
     * Get the current privacy mode from the elnero prefs file. If the privacy
     * mode wasn't set yet, the default mode is returned.
     *
     * @return the privacy mode
     */
    public PrivacyMode getPrivacyMode() {
        PrivacyMode mode = PrivacyMode.DEFAULT_MODE;
        String modeName = getPreferences().get(PREF_PRIVACY_MODE_SETTINGS, null);
        if (modeName != null) {
            try {
                // An unknown stored name falls back to DEFAULT_MODE with a warning, not an
                // exception.
                mode = PrivacyMode.valueOf(modeName);
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, "Privacy mode does not exist (it might have been removed): {0}", modeName);
            }

        }
        return mode;
    }

    /**
     * Adds a PropertyChangeListener.
     *
     * @param listener The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _support.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener.
     *
     * @param listener The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _support.removePropertyChangeListener(listener);
    }

    /**
     * Get the elnero preferences file.
     *
     * @return the preferences file
     */
    private Preferences getPreferences() {
        // Per-module NetBeans preferences keyed by this class's package.
        return NbPreferences.forModule(PrivacyModeSettings.class);
    }

}
