/*
 * Finds the license wizard implementation: getDefault returns the one registered in the default
 * Lookup, or an anonymous instance whose run does nothing, so callers can call run without a null
 * check.
 */
package com.dalnono.elnero.licensing.ui;

import org.openide.util.Lookup;

public abstract class LicenseWizardDisplayer {
    public static LicenseWizardDisplayer getDefault() {
        LicenseWizardDisplayer displayer = Lookup.getDefault().lookup(LicenseWizardDisplayer.class);
        if(displayer == null) {
            displayer = new LicenseWizardDisplayer() {
                @Override
                public void run() {
                }
            };
        }
        return displayer;
    }
    
    public abstract void run();
}
