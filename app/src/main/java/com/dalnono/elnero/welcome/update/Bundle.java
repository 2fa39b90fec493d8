package com.dalnono.elnero.welcome.update;

import org.openide.util.NbBundle;

/**
 * Accessors for keys in this package's message bundle.
 */
class Bundle {
    
    static String CTL_UpdateNowAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_UpdateNowAction");
    }
    private Bundle() {}
}
