/*
 * Persists one show-run-all boolean in the NetBeans preferences node of this class's module, which
 * both static accessors read and write.
 */
package com.dalnono.elnero.transform.runner.api.impl;

import org.openide.util.NbPreferences;

public class TransformRunAllSetting {

    private static final String RUN_ALL = "elnero.global.transform.runAll";

    public static boolean isShowRunAll() {
        // Falls back to false when nothing has been stored yet.
        return NbPreferences.forModule(TransformRunAllSetting.class).getBoolean(RUN_ALL, false);
    }

    public static void setShowRunAll(boolean runAll) {
        NbPreferences.forModule(TransformRunAllSetting.class).putBoolean(RUN_ALL, runAll);
    }
}
