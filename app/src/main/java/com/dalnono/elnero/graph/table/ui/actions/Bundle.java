/*
 * Gives typed access to this package's localized CTL_RecycleImport message.
 */
package com.dalnono.elnero.graph.table.ui.actions;

import org.openide.util.NbBundle;

/**
 * Localized messages for this package.
 */
class Bundle {
    static String CTL_RecycleImport() {
        return NbBundle.getMessage(Bundle.class, "CTL_RecycleImport");
    }
    private Bundle() {
    }
}
