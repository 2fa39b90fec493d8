/*
 * Gets the export action's display name by looking up key CTL_ExportAsXmlAction through NbBundle.
 */
package com.dalnono.elnero.ui.graph.imex;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_ExportAsXmlAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ExportAsXmlAction");
    }

    private Bundle() {
    }
}
