/*
 * Listener that runs the activation wizard and then rechecks the stored license, which refreshes
 * activation properties and API keys when the license is valid.
 */
package com.dalnono.elnero.branding.activation.commercial;

import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.WizardDescriptor;

public final class ActivateAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        WizardDescriptor wd = CommercialActivationWizard.create();
        WizardUtilities.runWizard(wd);
        CommercialActivationWizard.checkLicense();
    }
}
