/*
 * Supplies localized strings for the runtime view and its action, looked up by key from this
 * package's message bundle through NbBundle.
 */
package com.dalnono.elnero.automation.view.progress;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_RuntimeViewAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RuntimeViewAction");
    }

    static String CTL_RuntimeViewTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_RuntimeViewTopComponent");
    }

    static String HINT_RuntimeViewTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_RuntimeViewTopComponent");
    }

    /**
     * Holds only static accessors and cannot be instantiated.
     */
    private Bundle() {
    }
}
