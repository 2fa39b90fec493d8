/*
 * Drives an offline-licensing wizard step: readSettings reads the mode from the wizard properties,
 * retitles the panel for Elnero ID, and fills the component with a request blob and any earlier
 * file path. getFirstError checks the chosen file and, as a side effect, parses it into either
 * blobAndEula or elneroIdActivationResponse depending on the mode. storeSettings writes the path
 * and the parsed result back to the wizard. Until readSettings runs, isElneroIdActivation is null
 * and the license-key path is used.
 */
package com.dalnono.elnero.licensing.ui.wizard.offline;

import com.dalnono.elnero.licensing.json.rest.JsonLicenseRestRequests;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;
import com.dalnono.elnero.licensing.rest.LicenseRestClient;
import com.dalnono.elnero.licensing.serialize.LicenseBlobAndEula;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Wizard step for offline licensing: shows a request blob to take elsewhere and reads back the
 * response file. The mode (plain license key or Elnero ID) is fixed by readSettings.
 */
public class OfflineActivationController extends ValidatingController<OfflineActivationControl> {
    /**
     * Boxed because the property may be absent; every check uses Boolean.TRUE.equals, so null
     * behaves like false.
     */
    private Boolean isElneroIdActivation;
    /**
     * Set only by a successful parse in getFirstError and never cleared, so a later unreadable
     * file leaves the earlier result in place.
     */
    private LicenseBlobAndEula blobAndEula;
    private JsonLicenseResponse elneroIdActivationResponse;

    public OfflineActivationController() {
        // The license-key title is the default; readSettings replaces it only in Elnero ID mode.
        this.setName(NbBundle.getMessage(OfflineActivationControl.class, "OfflineActivationControler.name.licenseKey"));
        this.setDescription(NbBundle.getMessage(OfflineActivationControl.class, "OfflineActivationControler.description.licenseKey"));
    }

    @Override
    protected OfflineActivationControl createComponent() {
        OfflineActivationControl c = new OfflineActivationControl();
        // Registers the controller's listener so edits in the component are reported back to it.
        c.addChangeListener(this.changeListener());
        return c;
    }

    @Override
    protected String getFirstError(OfflineActivationControl component) {
        String error = null;
        String licensePath = component.getLicenseFile();
        if (StringUtilities.isNullOrEmpty(licensePath)) {
            error = "Please specify a license file.";
        } else {
            File licenseFile = new File(licensePath);
            if (!licenseFile.isFile()) {
                error = " The specified license file is not a file.";
            } else {
                try {
                    // Reads the whole file at once and decodes it as UTF-8.
                    String response = new String(Files.readAllBytes(licenseFile.toPath()), StandardCharsets.UTF_8);
                    if (Boolean.TRUE.equals(isElneroIdActivation)) {
                        elneroIdActivationResponse = JsonLicenseRestRequests.activateElneroIDOffline(response);
                    } else {
                        blobAndEula = LicenseRestClient.parseOfflineLicense(response);
                    }
                } catch (Exception ex) {
                    NormalException.logStackTrace(ex);
                    error = "Cannot read license file";
                }
            }
        }

        return error;
    }

    protected void readSettings(WizardDescriptor settings) {
        isElneroIdActivation = (Boolean) settings.getProperty("licensing.gateway-elnero-id");
        String licenseKey = (String) settings.getProperty("licensing.key");
        String licenseFile = (String) settings.getProperty("licensing.file");
        String requestBlob;
        if (Boolean.TRUE.equals(isElneroIdActivation)) {
            setName(NbBundle.getMessage(OfflineActivationControl.class, "OfflineActivationControler.name.elneroId"));
            setDescription(NbBundle.getMessage(OfflineActivationControl.class, "OfflineActivationControler.description.elneroId"));
            component().setActivationForElneroID(true);
            try {
                requestBlob = JsonLicenseRestRequests.getElneroIDOfflineActivateBlob();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
                requestBlob = "An error occurred: " + ex.getMessage();
            }
        } else {
            try {
                requestBlob = LicenseRestClient.createLicenseRequest(licenseKey);
            } catch (GeneralSecurityException ex) {
                Exceptions.printStackTrace(ex);
                requestBlob = "An error occurred: " + ex.getMessage();
            }
        }
        
        
        component().setLicenseRequest(requestBlob);
        // A missing file property becomes an empty path, which getFirstError reports as "Please
        // specify a license file."
        component().setLicenseFile(licenseFile != null ? licenseFile : "");
    }

    protected void storeSettings(WizardDescriptor settings) {
        settings.putProperty("licensing.file", component().getLicenseFile());
        if (blobAndEula != null) {
            settings.putProperty("licensing.blob", blobAndEula.getBlob());
            // The EULA is optional; when absent, null is stored.
            settings.putProperty("licensing.eula", blobAndEula.getEula().orElse(null));
        }
        if (Boolean.TRUE.equals(isElneroIdActivation)) {
            // Stored even when null, for example if no file has parsed yet.
            settings.putProperty("licensing.activation.elneroId", elneroIdActivationResponse);
        }
    }
}
