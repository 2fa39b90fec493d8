package com.dalnono.elnero.util.ui.slide;

import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * Adds the slide windows to the full-screen view, removes them again and knows which one is
 * active. Also keeps the visibility preferences of the full-screen view (visible by default).
 */
public abstract class SlideWindowManager {

    /**
     * Resolved once and then kept for the rest of the run. An implementation registered later is
     * not picked up.
     */
    private static SlideWindowManager _default;

    public static synchronized SlideWindowManager getDefault() {
        if (_default == null) {
            // An implementation in the default Lookup wins. Otherwise the built-in
            // DefaultSlideWindowManager is used.
            _default = Lookup.getDefault().lookup(SlideWindowManager.class);
            if (_default == null) {
                _default = new DefaultSlideWindowManager();
            }
        }
        return _default;
    }

    public static Preferences getPreferences() {
        return NbPreferences.forModule(SlideWindowManager.class);
    }

    public static boolean getVisiblePreference(String key) {
        // A key that was never stored reads as visible.
        return getPreferences().getBoolean(key, true);
    }

    public static void setVisiblePreference(String key, boolean visible) {
        getPreferences().putBoolean(key, visible);
    }

    public abstract void addAll(Container container);

    public abstract void closeAll();

    public abstract List<SlideWindowContainer> getAll();

    public abstract SlideWindow getActive();

    public abstract JComponent getActiveContent();

    public abstract void addPropertyChangeListener(PropertyChangeListener listener);

    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
}
