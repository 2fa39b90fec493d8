/*
 * Looks up the localized CTL_MigrationWizardAction text in this package's resource bundle through
 * NbBundle.
 */
package com.dalnono.elnero.importexport.previous;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_MigrationWizardAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_MigrationWizardAction");
    }

    private Bundle() {
    }
}
