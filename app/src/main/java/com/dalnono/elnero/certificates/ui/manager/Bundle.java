/*
 * Message accessors for the delete and open action labels in this package's resource bundle.
 */
package com.dalnono.elnero.certificates.ui.manager;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_CertificateDeleteAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_CertificateDeleteAction");
    }
    static String CTL_CertificateOpenAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_CertificateOpenAction");
    }
    private Bundle() {
    }
}
