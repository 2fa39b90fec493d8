/*
 * Keeps, per layout type, whether layouts run incrementally, and tells listeners when a stored
 * value changes. getDefault returns one shared instance. That instance comes from the global
 * Lookup when an implementation is registered there, and is otherwise the built-in Default, which
 * stores one boolean per layout type in module preferences.
 */
package com.dalnono.elnero.layout;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * Stores the settings for layouts.
 *
 */
public abstract class IncrementalLayoutSettings {
    public static final String PROP_INCREMENTAL ="incrementalChanged";
    
    private static IncrementalLayoutSettings _default = null;

    /**
     * Resolved once and then cached, so later calls return the same instance even if the Lookup
     * contents change afterwards.
     */
    public static IncrementalLayoutSettings getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(IncrementalLayoutSettings.class);
            if (_default == null)
                _default = new Default();
        }
        return _default;
    }

    public abstract void setIncremental(String layoutType, boolean incremental);
    public abstract boolean isIncremental(String layoutType);
    
    public abstract void addPropertyChangeListener(PropertyChangeListener listener);
    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
    
    private static class Default extends IncrementalLayoutSettings {
        private static final String PREF_INCREMENTAL_PREFIX = "elnero.layout.incremental.";
        private Preferences _prefs;
        private PropertyChangeSupport _changeSupport;

        public Default() {
            _prefs = NbPreferences.forModule(IncrementalLayoutSettings.class);
            _changeSupport = new PropertyChangeSupport(this);
        }

        @Override
        public synchronized void setIncremental(String layoutType, boolean incremental) {
            // Writes and notifies only on a real change, so setting a value equal to the stored
            // one, or to the default when nothing is stored, fires nothing.
            if(incremental != isIncremental(layoutType)){
                _prefs.putBoolean(PREF_INCREMENTAL_PREFIX + layoutType, incremental);
                // Old and new values are both null, so PropertyChangeSupport always delivers the
                // event and listeners must call isIncremental to learn the new state.
                _changeSupport.firePropertyChange(PROP_INCREMENTAL, null, null);
            }
        }

        @Override
        public synchronized boolean isIncremental(String layoutType) {
            // The key is the prefix plus the layout type. With no stored value the result is true
            // only for "shared": a fresh "shared" yields true, any other type false.
            return _prefs.getBoolean(PREF_INCREMENTAL_PREFIX + layoutType, "shared".equals(layoutType));
        }

        @Override
        public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
            _changeSupport.addPropertyChangeListener(listener);
        }

        @Override
        public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
            _changeSupport.removePropertyChangeListener(listener);
        }
    }
}
