/*
 * Supplies this module's discovery wizard panels. Each getter returns a new controller, so every
 * call gives a panel with its own state.
 */
package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.licensing.ui.wizard.DiscoveryControllerProvider;

import org.openide.WizardDescriptor;

public class DefaultDiscoveryControllerProvider extends DiscoveryControllerProvider {

    @Override
    public WizardDescriptor.Panel getChooseSeedsController() {
        return new ChooseSeedsController();
    }

    @Override
    public WizardDescriptor.Panel getInitialUpdateController() {
        return new InitialUpdateController();
    }
    
    @Override
    public WizardDescriptor.Panel getUpdateDisclaimerController() {
        return new UpdateDisclaimerController();
    }
    
    @Override
    public WizardDescriptor.Panel getInstallInitialTransformsController() {
        return new InstallInitialTransformsController();
    }
    
}
