/*
 * Links the wizard descriptor to the panel. readSettings pushes the PRIVACY_MODE property into the
 * panel's combo box. storeSettings copies the combo's current mode back under the same key, where
 * PrivacyModeSegment.handleFinish reads it when the wizard finishes.
 */
package com.dalnono.elnero.util.ui.privacymode;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

/**
 * Wizard controller for the privacy mode setting.
 */
public class PrivacyModeWizardController extends ValidatingController<PrivacyModeWizardPanel> {

    public static final String PRIVACY_MODE = "elnero.wizard.privacy.mode";

    @Override
    protected PrivacyModeWizardPanel createComponent() {
        return new PrivacyModeWizardPanel();
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        final PrivacyMode privacyMode = (PrivacyMode) settings.getProperty(PRIVACY_MODE);
        component().setPrivacyMode(privacyMode);
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        PrivacyMode mode = component().getPrivacyMode();
        settings.putProperty(PRIVACY_MODE, mode);
    }
    
}
