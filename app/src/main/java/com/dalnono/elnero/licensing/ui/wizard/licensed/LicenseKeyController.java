package com.dalnono.elnero.licensing.ui.wizard.licensed;

import com.dalnono.elnero.licensing.LicenseKeyValidator;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

/**
 * Wizard step that takes the license key. The key must pass LicenseKeyValidator before the wizard
 * moves on, and it is stored formatted under "licensing.key" for the request and offline steps.
 */
public class LicenseKeyController extends ValidatingController<LicenseKeyPanel> {

    public LicenseKeyController() {
        this.setName("License Key");
        this.setDescription("Please enter your license key.");
        this.setImage(LicenseWizard.getDescriptionImage());
    }

    @Override
    protected LicenseKeyPanel createComponent() {
        LicenseKeyPanel c = new LicenseKeyPanel();
        c.addChangeListener(changeListener());
        return c;
    }

    @Override
    protected String getFirstError(LicenseKeyPanel c) {
        String key = c.getLicenseKey();
        // Checked first, so blank input gets the prompt rather than "not valid". Only spaces
        // counts as blank, because the panel trims.
        if (StringUtilities.isNullOrEmpty(key)) {
            return "Please enter your license key.";
        }
        // Only validity matters here. The formatted key is kept in storeSettings.
        if (LicenseKeyValidator.validateAndFormat(key) == null) {
            return "The license key is not valid.";
        }
        return null;
    }

    protected void readSettings(WizardDescriptor settings) {
        String key = (String) settings.getProperty("licensing.key");
        // A missing key shows an empty field rather than null.
        component().setLicenseKey(key != null ? key : "");
    }

    /**
     * A key that does not validate (only possible when going back) is stored as typed.
     */
    protected void storeSettings(WizardDescriptor settings) {
        String key = component().getLicenseKey();
        String formatted = LicenseKeyValidator.validateAndFormat(key);
        // For example, a valid key typed without dashes is stored in its formatted form.
        settings.putProperty("licensing.key", formatted != null ? formatted : key);
    }
}
