/*
 * Builds the activation wizard. When a license key is already present in system properties, create
 * puts a read-only status page first and copies the registration details from system properties
 * into the descriptor, where ActivationStatusController reads them; the key-entry and activation
 * steps always follow. updateProperties is the other half of that exchange, copying a parsed
 * License into the same system property names and handing its key map to the API key provider.
 */
package com.dalnono.elnero.welcome.activation;

import com.dalnono.elnero.transform.descriptor.TransformApiKeyProvider;
import com.dalnono.elnero.util.ui.dialog.ForwardOnlyWizardIterator;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.openide.WizardDescriptor;

public class ActivationWizard {

    public static WizardDescriptor create() {
        // The presence of this property alone decides whether the status page is shown and the
        // descriptor is pre-filled.
        final boolean licensed = System.getProperty("elnero.registeredto.license-key") != null;

        ArrayList<WizardDescriptor.Panel> panels = new ArrayList<WizardDescriptor.Panel>();

        if(licensed)
            panels.add(new ActivationStatusController());
        
        panels.add(new LicenseKeyController());
        panels.add(new ActivationController());

        WizardDescriptor.Panel[] panelArray = panels.toArray(new WizardDescriptor.Panel[panels.size()]);

        WizardUtilities.updatePanels(panelArray);

        WizardDescriptor wiz = new WizardDescriptor(new ForwardOnlyWizardIterator(panelArray));

        if(licensed) {
            wiz.putProperty(Constants.LICENSE_KEY, System.getProperty("elnero.registeredto.license-key"));
            wiz.putProperty(Constants.REGISTERED_TO, System.getProperty("elnero.registeredto.fullname"));
            wiz.putProperty(Constants.REGISTERED_EMAIL, System.getProperty("elnero.registeredto.email"));
            wiz.putProperty(Constants.VALID_FROM, System.getProperty("elnero.registeredto.validfrom"));
            wiz.putProperty(Constants.VALID_TO, System.getProperty("elnero.registeredto.validto"));
            wiz.putProperty(Constants.COUNTRY, System.getProperty("elnero.registeredto.country"));
        }

        return wiz;
    }

    public static WizardSegment segment(Map<String, String> parameterBag) {
        return null;
    }

    /**
     * Returns true only when License.M() succeeds and C() is true on the result, and in that case
     * the system properties are refreshed first; parsing or I/O failures give false.
     */
    private static boolean checkLicense() {
        try {
            License lic = License.M();

            if(lic.C()) {
                updateProperties(lic);
                
                return true;
            }

        } catch (License.ParsingException ex) {
        } catch (IOException ex) {
        }
        return false;
    }

    private static void updateProperties(License lic) {
        System.setProperty("elnero.registeredto.license-key", lic.J());
        System.setProperty("elnero.registeredto.fullname", lic.B());
        System.setProperty("elnero.registeredto.email", lic.F());
        System.setProperty("elnero.registeredto.firstname", lic.P());
        System.setProperty("elnero.registeredto.lastname", lic.K());
        System.setProperty("elnero.registeredto.country", lic.A());
        
        // The pattern gives the day without a leading zero, the abbreviated month name in the
        // default locale and a four-digit year.
        DateFormat format = new SimpleDateFormat("d MMM yyyy");
        System.setProperty("elnero.registeredto.validfrom", format.format(lic.D()));
        System.setProperty("elnero.registeredto.validto", format.format(lic.N()));
        
        TransformApiKeyProvider akp = TransformApiKeyProvider.getDefault();
        // The key map is handed over only when the default provider is a LicensedApiKeyProvider;
        // otherwise the provider is left untouched.
        if (akp instanceof LicensedApiKeyProvider) {
            LicensedApiKeyProvider lakp = (LicensedApiKeyProvider) akp;
            lakp.setKeyMap(lic.O());
        }
    }
}
