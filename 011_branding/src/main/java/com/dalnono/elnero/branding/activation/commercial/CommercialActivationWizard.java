/*
 * Decides whether activation is needed and applies a valid license. checkLicense() reads the
 * stored license and, when it is valid, pushes it through updateProperties() to the activation
 * properties and the mapped API key provider. segment() reuses that check to skip the wizard
 * segment when a license is already valid.
 */
package com.dalnono.elnero.branding.activation.commercial;

import com.dalnono.elnero.branding.activation.ActivationController;
import com.dalnono.elnero.branding.activation.ActivationWizard;
import com.dalnono.elnero.branding.activation.LicenseKeyController;
import com.dalnono.elnero.branding.activationapi.Activation;
import com.dalnono.elnero.branding.activationapi.License;
import com.dalnono.elnero.transform.descriptor.TransformApiKeyProvider;
import com.dalnono.elnero.util.ui.dialog.AbstractWizardSegment;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;

import java.io.IOException;
import java.util.Map;

import org.openide.WizardDescriptor;

public class CommercialActivationWizard {
    
    public static WizardDescriptor create() {
        return ActivationWizard.create();
    }
    
    public static WizardSegment segment(Map settings) {
        // A valid license returns null here, and checkLicense has already applied that license as
        // a side effect.
        if (checkLicense()) {
            return null;
        } else {
            return new AbstractWizardSegment(settings) {
                @Override
                public WizardDescriptor.Panel[] createPanels() {
                    return new WizardDescriptor.Panel[]{
                                new LicenseKeyController(), 
                                new ActivationController()
                    };
                }

                @Override
                public void handleFinish(WizardDescriptor wiz) {
                    // Rechecks after the user finishes, so a license activated by the panels takes
                    // effect at once; the result is ignored.
                    checkLicense();
                }
            };
        }
    }
    
    public static boolean checkLicense() {
        License license = null;
        try {
            license = License.read();
        } catch (License.ParsingException ex) {
            return false;
        } catch (IOException ex) {
            return false;
        }
        if (license.isValid()) {
            updateProperties(license);
            return true;
        } else
            return false;
    }

    public static void updateProperties(License license){
        Activation.updateProperties(license);
        // The key map is set only when a mapped key provider instance exists.
        if(TransformApiKeyProvider.Mapped.instance() != null)
            TransformApiKeyProvider.Mapped.instance().setKeyMap(license.getApiKeys());
    }
}
