/*
 * Looks up the home tab's localized name, tooltip text and action label by key from this package's
 * NbBundle resources.
 */
package com.dalnono.elnero.welcome.home;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_HomeAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_HomeAction");
    }

    static String CTL_HomeTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_HomeTopComponent");
    }

    static String HINT_HomeTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_HomeTopComponent");
    }

    private Bundle() {
    }
}
