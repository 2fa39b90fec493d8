/*
 * Static accessors that load this package's localized action names from its NbBundle resources by
 * key. The class cannot be instantiated.
 */
package com.dalnono.elnero.welcome.reset;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_FactoryResetAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_FactoryResetAction");
    }

    static String CTL_ResetWindowsAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ResetWindowsAction");
    }

    private Bundle() {
    }
}
