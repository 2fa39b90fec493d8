/*
 * Looks up the localized RESOLVER_NAME message from this package's resource bundle.
 */
package com.dalnono.elnero.mtgx;

import org.openide.util.NbBundle;

class Bundle {

    static String RESOLVER_NAME() {
        return NbBundle.getMessage(Bundle.class, "RESOLVER_NAME");
    }

    private Bundle() {
    }
}
