/*
 * Keeps the tree list's description mode (hidden, single-line or multi-line) as an integer code in
 * this module's preferences and tells registered listeners when it changes. The state is not
 * cached: each query reads the preference through getDescriptionState, and each show or hide call
 * goes through setDescriptionState, which writes the preference and then fires the event. The
 * shared singleton holds only the listener registry.
 */
package com.dalnono.elnero.util.ui.treelist;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Settings for the tree list.
 * 
 */
public class TreeListSettings {
    public static final String PROP_DESCRIPTIONS = "descriptions";

    private static TreeListSettings _instance;

    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    private static final String PREF_DESCRIPTION_STATE = "treelist.descriptions.state";

    private TreeListSettings() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static TreeListSettings getInstance() {
        if (_instance == null) {
            _instance = new TreeListSettings();
        }

        return _instance;
    }

    public boolean isShowDescriptions() {
        return getDescriptionState() != DescriptionState.HIDE;
    }

    public boolean isShowSingleLineDescriptions() {
        return getDescriptionState() == DescriptionState.SINGLE_LINE;
    }

    public boolean isShowMultiLineDescriptions() {
        return getDescriptionState() == DescriptionState.MULTI_LINE;
    }

    public void hideDescriptions() {
        setDescriptionState(DescriptionState.HIDE);
    }

    public void showSingleLineDescriptions() {
        setDescriptionState(DescriptionState.SINGLE_LINE);
    }

    public void showMultiLineDescriptions() {
        setDescriptionState(DescriptionState.MULTI_LINE);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    private DescriptionState getDescriptionState() {
        int defaultCode = DescriptionState.SINGLE_LINE.getCode();
        // When nothing has been stored yet, code 1 (SINGLE_LINE) is used, so descriptions start as
        // single-line.
        int code = getPrefs().getInt(PREF_DESCRIPTION_STATE, defaultCode);
        return DescriptionState.fromCode(code);
    }

    private void setDescriptionState(DescriptionState state) {
        // Skipping the write when the mode is unchanged also avoids sending listeners an event for
        // it.
        if (state != getDescriptionState()) {
            getPrefs().putInt(PREF_DESCRIPTION_STATE, state.getCode());
            // Both values are null, and PropertyChangeSupport still fires in that case, so
            // listeners must query the isShow methods to learn the new mode.
            _changeSupport.firePropertyChange(PROP_DESCRIPTIONS, null, null);
        }
    }

    private static Preferences getPrefs() {
        return NbPreferences.forModule(TreeListSettings.class);
    }

    private enum DescriptionState {

        HIDE(0),
        SINGLE_LINE(1),
        MULTI_LINE(2);
        private final int _code;

        private DescriptionState(int code) {
            _code = code;
        }

        /**
         * A stored code with no match, such as 5, gives null, so isShowDescriptions is true while
         * the single-line and multi-line checks are both false.
         */
        public static DescriptionState fromCode(int code) {
            for (DescriptionState state : DescriptionState.values()) {
                if (state.getCode() == code) {
                    return state;
                }
            }
            return null;
        }

        public int getCode() {
            return _code;
        }
    }
}
