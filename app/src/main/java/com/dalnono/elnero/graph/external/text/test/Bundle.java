/*
 * Looks up the localized label for the GraphX XML test action from this package's NetBeans
 * resource bundle.
 */
package com.dalnono.elnero.graph.external.text.test;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_XmlGraphXTestAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_XmlGraphXTestAction");
    }

    private Bundle() {
    }
}
