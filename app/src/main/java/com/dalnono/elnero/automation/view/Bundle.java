/*
 * Returns localized action names by looking up each key with NbBundle in this package's
 * Bundle.properties, where a missing key throws; the private constructor keeps the class a static
 * holder.
 */
package com.dalnono.elnero.automation.view;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_CloneMachineAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_CloneMachineAction");
    }

    static String CTL_DeleteMachineAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_DeleteMachineAction");
    }

    static String CTL_EditMachineAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_EditMachineAction");
    }

    static String CTL_OpenMachineManagerAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenMachineManagerAction");
    }

    private Bundle() {
    }
    
}
