package com.dalnono.elnero.transform.repository;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * @return the value found for key RESOLVER_NAME
     */
    static String RESOLVER_NAME() {
        // Looks the key up in the Bundle properties file of this package.
        return NbBundle.getMessage(Bundle.class, "RESOLVER_NAME");
    }

    private Bundle() {
    }

}
