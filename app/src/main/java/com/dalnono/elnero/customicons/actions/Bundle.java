/*
 * Looks up the display names of the actions from a NetBeans message bundle, with each key named
 * after its method.
 */
package com.dalnono.elnero.customicons.actions;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_AddIconAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_AddIconAction");
    }

    static String CTL_DeleteIconsAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_DeleteIconsAction");
    }

    private Bundle() {
    }
}
