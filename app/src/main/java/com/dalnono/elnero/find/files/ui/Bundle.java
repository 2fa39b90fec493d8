/*
 * Supplies the find-in-files window's display strings. Each one is read by key from this package's
 * resource bundle through NbBundle.
 */
package com.dalnono.elnero.find.files.ui;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_FindInFilesDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_FindInFilesDescription");
    }

    static String CTL_FindInFilesTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_FindInFilesTopComponent");
    }

    static String HINT_FindInFilesTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_FindInFilesTopComponent");
    }

    private Bundle() {
    }
}
