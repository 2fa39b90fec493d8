/*
 * Supplies the localized display name for the hub seed manager action.
 */
package com.dalnono.elnero.seeds.ui;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_HubSeedManagerAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_HubSeedManagerAction");
    }

    private Bundle() {
    }
}
