/*
 * Abstract EULA presenter whose implementation is found at runtime through the NetBeans Lookup.
 * getDefault throws IllegalStateException when none is registered, so it never returns null.
 */
package com.dalnono.elnero.licensing;

import com.dalnono.elnero.licensing.serialize.EulaAgreement;

import org.openide.util.Lookup;

public abstract class EulaDisplayer {

    public static EulaDisplayer getDefault() {
        EulaDisplayer displayer = Lookup.getDefault().lookup(EulaDisplayer.class);
        if (displayer == null) {
            throw new IllegalStateException("EULA Displayer not found.");
        }
        return displayer;
    }

    public abstract void show();

    public abstract void show(EulaAgreement eula);

    public abstract void showInBrowser();
}
