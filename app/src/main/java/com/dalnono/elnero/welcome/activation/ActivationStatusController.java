/*
 * Shows the current license details as a read-only wizard page, and as a FinishablePanel reporting
 * true it lets the wizard be finished from here.
 */
package com.dalnono.elnero.welcome.activation;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

class ActivationStatusController extends ValidatingController<ActivationStatusControl> implements WizardDescriptor.FinishablePanel {
    public ActivationStatusController() {
        setName("Activation status");
    }
    
    @Override
    protected ActivationStatusControl createComponent() {
        return new ActivationStatusControl();
    }

    /**
     * Fills the display from the descriptor properties that ActivationWizard.create copies from
     * system properties; the country value is set there but not shown here.
     */
    @Override
    protected void readSettings(WizardDescriptor wd) {
        component().setLicenseKey((String) wd.getProperty(Constants.LICENSE_KEY));
        component().setRegisteredName((String) wd.getProperty(Constants.REGISTERED_TO));
        component().setRegisteredEmail((String)wd.getProperty(Constants.REGISTERED_EMAIL));
        component().setValidFrom((String) wd.getProperty(Constants.VALID_FROM));
        component().setValidTo((String) wd.getProperty(Constants.VALID_TO));
    }

    /**
     * Nothing is stored because this page only displays values.
     */
    @Override
    protected void storeSettings(WizardDescriptor wd) {
    }

    @Override
    public boolean isFinishPanel() {
        return true;
    }
}
