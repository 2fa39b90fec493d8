/*
 * Abstract supplier of four wizard panels, resolved at run time through the global NetBeans
 * Lookup; getDefault returns the single registered instance that the Lookup yields.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import org.openide.WizardDescriptor;
import org.openide.util.Lookup;

public abstract class DiscoveryControllerProvider {
    public static DiscoveryControllerProvider getDefault() {
        DiscoveryControllerProvider provider = Lookup.getDefault().lookup(DiscoveryControllerProvider.class);
        // A missing registration is treated as a setup error, so callers get an
        // IllegalStateException instead of null and need no null check.
        if (provider == null) {
            throw new IllegalStateException("Discovery panel provider not found.");
        }
        return provider;
    }

    public abstract WizardDescriptor.Panel getInitialUpdateController();

    public abstract WizardDescriptor.Panel getUpdateDisclaimerController();

    public abstract WizardDescriptor.Panel getChooseSeedsController();
    
    public abstract WizardDescriptor.Panel getInstallInitialTransformsController();
}
