/*
 * Abstract license-error presenter found through the NetBeans Lookup. getDefault throws
 * IllegalStateException when no implementation is registered. Implementations show a message and
 * report whether one is currently showing.
 */
package com.dalnono.elnero.licensing;

import org.openide.util.Lookup;

public abstract class LicenseErrorDisplayer {

    public static LicenseErrorDisplayer getDefault() {
        LicenseErrorDisplayer displayer = Lookup.getDefault().lookup(LicenseErrorDisplayer.class);
        if (displayer == null) {
            throw new IllegalStateException("License error displayer not found.");
        }
        return displayer;
    }

    public abstract void show(String message);

    public abstract boolean isShowing();
}
