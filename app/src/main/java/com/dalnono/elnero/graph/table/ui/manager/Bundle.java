/*
 * Looks up the localized mapping manager action label from this package's resource bundle.
 */
package com.dalnono.elnero.graph.table.ui.manager;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_ShowMappingManagerAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ShowMappingManagerAction");
    }

    private Bundle() {
    }
}
