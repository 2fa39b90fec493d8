/*
 * Looks up the localized display name of the look-and-feel debug action through NbBundle.
 */
package com.dalnono.elnero.util.ui.laf.debug;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * @return the value of CTL_ElneroLAFDebugAction
     */
    static String CTL_ElneroLAFDebugAction() {
        return NbBundle.getMessage(Bundle.class,
                "CTL_ElneroLAFDebugAction");
    }

    private Bundle() {
    }
}
