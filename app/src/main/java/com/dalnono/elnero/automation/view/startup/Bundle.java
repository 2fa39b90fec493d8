/*
 * Static accessors for localized strings, each looking up the key of the same name in this
 * package's resource bundle through NbBundle.
 */
package com.dalnono.elnero.automation.view.startup;

import org.openide.util.NbBundle;

class Bundle {
    private Bundle() {}

    static String CTL_EmptyGraphRunMachineAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_EmptyGraphRunMachineAction");
    }

    static String CTL_FirstRunMachineAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_FirstRunMachineAction");
    }

    static String CTL_RunMachineAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RunMachineAction");
    }

    static String CTL_StopAllMachineAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_StopAllMachineAction");
    }
}
