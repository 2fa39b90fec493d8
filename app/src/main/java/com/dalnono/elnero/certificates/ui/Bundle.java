/*
 * Message accessors that read localized action labels from this package's resource bundle.
 */
package com.dalnono.elnero.certificates.ui;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_ShowCertificateManagerAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ShowCertificateManagerAction");
    }
    private Bundle() {
    }
}
