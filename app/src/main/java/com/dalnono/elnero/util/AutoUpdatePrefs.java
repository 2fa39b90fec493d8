/*
 * Stores one module-scoped boolean in NetBeans preferences recording whether the update wizard has
 * run; it reads false until it is set.
 */
package com.dalnono.elnero.util;

import org.openide.util.NbPreferences;

public class AutoUpdatePrefs {

    private static final String PREF_UPDATE_WIZARD_RUN = "AutoUpdatePrefs.UpdateWizardRun";

    private AutoUpdatePrefs() {}

    public static boolean hasAutoUpdateWizardRun() {
        return NbPreferences.forModule(AutoUpdatePrefs.class).getBoolean(PREF_UPDATE_WIZARD_RUN, false);
    }

    public static void setAutoUpdateWizardRun(boolean hasWizardRun) {
        NbPreferences.forModule(AutoUpdatePrefs.class).putBoolean(PREF_UPDATE_WIZARD_RUN, hasWizardRun);
    }
}
