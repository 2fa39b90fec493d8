/*
 * Wizard page controller that copies the licensed and online flags between the wizard settings and
 * a LicenseModePanel. It passes the license key to the panel for display only.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

public class LicenseModeController extends ValidatingController<LicenseModePanel> {
    
    public LicenseModeController() {
        setName("Product");
        setDescription("Your choice below will determine which features will be available for you to use in your copy of Elnero.");
        setImage(LicenseWizard.getDescriptionImage());
    }

    @Override
    protected LicenseModePanel createComponent() {
        return new LicenseModePanel();
    }
    
    protected void readSettings(WizardDescriptor settings) {
        LicenseModePanel component = component();
        component.setLicenseKey((String) settings.getProperty("licensing.key"));
        // Both flags are unboxed into boolean parameters, so licensing.licensed and
        // licensing.online must be set before this page is read; a missing one throws
        // NullPointerException.
        component.setLicensed((Boolean) settings.getProperty("licensing.licensed"));
        component.setOnline((Boolean) settings.getProperty("licensing.online"));
    }

    /**
     * Only the two flags are written back; the key is never changed here.
     */
    protected void storeSettings(WizardDescriptor settings) {
        LicenseModePanel component = component();
        settings.putProperty("licensing.licensed", component.isLicensed());
        settings.putProperty("licensing.online", component.isOnline());
    }
}
