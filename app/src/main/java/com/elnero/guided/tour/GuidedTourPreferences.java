package com.elnero.guided.tour;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Module-scoped persistent flags that decide whether the tour appears automatically at startup.
 */
public class GuidedTourPreferences {
    private static final String PREF_FIRST_RUN_DONE = "firstRunDone";
    /**
     * Both flags default to false, so a fresh install counts as a first run.
     */
    private static final boolean PREF_FIRST_RUN_DEFAULT = false;

    private static final String PREF_REMIND_LATER = "remindLater";
    private static final boolean PREF_REMIND_LATER_DEFAULT = false;

    private static GuidedTourPreferences INSTANCE;

    private final Preferences prefs;

    private GuidedTourPreferences() {
        this.prefs = NbPreferences.forModule(GuidedTourPreferences.class);
    }

    /**
     * Synchronized so concurrent first callers cannot create two instances.
     */
    public synchronized static GuidedTourPreferences getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new GuidedTourPreferences();
        }
        return INSTANCE;
    }

    public void setFirstRunDone(boolean firstRunDone) {
        prefs.putBoolean(PREF_FIRST_RUN_DONE, firstRunDone);
    }

    public boolean isFirstRunDone() {
        return prefs.getBoolean(PREF_FIRST_RUN_DONE, PREF_FIRST_RUN_DEFAULT);
    }

    public void setRemindLater(boolean remindLater) {
        prefs.putBoolean(PREF_REMIND_LATER, remindLater);
    }

    public boolean isRemindLater() {
        return prefs.getBoolean(PREF_REMIND_LATER, PREF_REMIND_LATER_DEFAULT);
    }
}
