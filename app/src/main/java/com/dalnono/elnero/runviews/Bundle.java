/*
 * Static accessors return localized window texts, each looking up its key through NbBundle in the
 * Bundle resource file of this package; the private constructor keeps the class from being
 * instantiated.
 */
package com.dalnono.elnero.runviews;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_RunTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_RunTopComponent");
    }

    static String CTL_RunWindowAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RunWindowAction");
    }

    static String CTL_RunWindowDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_RunWindowDescription");
    }

    static String HINT_RunTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_RunTopComponent");
    }

    private Bundle() {
    }
}
