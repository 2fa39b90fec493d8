/*
 * A wizard segment with a single PrivacyModeWizardController panel. initialize seeds the
 * descriptor with DEFAULT_MODE under PRIVACY_MODE, the controller reads and writes that property,
 * and handleFinish saves the chosen mode to PrivacyModeSettings.
 */
package com.dalnono.elnero.util.ui.privacymode;

import com.dalnono.elnero.util.ui.dialog.ArrayWizardSegment;

import org.openide.WizardDescriptor;

/**
 * Wizard segment for configuring the privacy mode.
 */
public final class PrivacyModeSegment extends ArrayWizardSegment {

    private WizardDescriptor.Panel[] _panels;

    public PrivacyModeSegment(int position) {
        super(position);
    }

    @Override
    public WizardDescriptor.Panel[] getPanels() {
        // The panel array is built once and cached, so every call returns the same controller
        // instance.
        if (_panels == null) {
            final PrivacyModeWizardController controller = new PrivacyModeWizardController();
            controller.setName("Privacy Mode Options");
            controller.setDescription("Select the Privacy Mode to allow or limit web requests.");
            _panels = new WizardDescriptor.Panel[]{controller};
        }
        return _panels;
    }

    @Override
    public void initialize(WizardDescriptor descriptor) {
        descriptor.putProperty(PrivacyModeWizardController.PRIVACY_MODE, PrivacyMode.DEFAULT_MODE);
    }

    @Override
    public void handleFinish(WizardDescriptor descriptor) {
        // This literal equals PrivacyModeWizardController.PRIVACY_MODE, and the two must change
        // together.
        PrivacyMode mode = (PrivacyMode) descriptor.getProperty("elnero.wizard.privacy.mode");
        PrivacyModeSettings.getInstance().setPrivacyMode(mode);
    }
}
