/*
 * Lets the user activate offline by showing a license request built from the license key and then
 * validating a license file they select. readSettings fills the control from "licensing.key" and
 * "licensing.file". getFirstError checks the chosen path and, as a side effect, parses the file
 * into the blobAndEula field. storeSettings writes the path and, when a file has been parsed, the
 * blob and EULA under the keys the activation controller reads.
 */
package com.dalnono.elnero.licensing.ui.wizard.offline;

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

public class OfflineLicenseKeyController extends ValidatingController<OfflineActivationControl> {
    /**
     * Set only by a successful parse in getFirstError and never cleared, so after a later failed
     * check it still holds the last good result.
     */
    private LicenseBlobAndEula blobAndEula;

    public OfflineLicenseKeyController() {
        this.setName("Load license file");
        this.setDescription("Use the License Request blob below to request a license file on the Elnero website. A license file will then be generated " +
                "which should be input below. You can close this wizard and come back to it later to add the license file if you choose.");
    }

    @Override
    protected OfflineActivationControl createComponent() {
        OfflineActivationControl c = new OfflineActivationControl();
        // Registers the base class's changeListener on the control, so edits made in the control
        // reach that listener.
        c.addChangeListener(changeListener());
        return c;
    }

    /**
     * Returns null when the file exists and parses. Otherwise it returns the first problem found,
     * checked in this order: empty path, path not a regular file, then a read or parse failure.
     */
    @Override
    protected String getFirstError(OfflineActivationControl c) {
        String error = null;
        
        String licensePath = c.getLicenseFile();

        if (StringUtilities.isNullOrEmpty(licensePath)) {
            error = "Please specify a license file.";
        }
        else {
            File licenseFile = new File(licensePath);

            if (!licenseFile.isFile()) {
                error = " The specified license file is not a file.";
            }
            else {
                try {
                    // The whole file is read as UTF-8 text and passed to parseOfflineLicense. Any
                    // exception from either step is logged and reported as one generic message.
                    String response = new String(Files.readAllBytes(licenseFile.toPath()), StandardCharsets.UTF_8);
                    blobAndEula = LicenseRestClient.parseOfflineLicense(response);
                } catch (Exception ex) {
                    NormalException.logStackTrace(ex);
                    error = "Cannot read license file";
                }
            }
        }
        return error;
    }

    protected void readSettings(WizardDescriptor sttngs) {
        String licenseKey = (String) sttngs.getProperty("licensing.key");
        String licenseFile = (String) sttngs.getProperty("licensing.file");
        String requestBlob;

        try {
            requestBlob = LicenseRestClient.createLicenseRequest(licenseKey);
        } catch (GeneralSecurityException ex) {
            Exceptions.printStackTrace(ex);
            // On a security exception, the error text is shown in the request field in place of a
            // blob, so the page still opens.
            requestBlob = "An error occurred: " + ex.getMessage();
        }

        component().setLicenseRequest(requestBlob);
        // A missing stored path becomes an empty string, which getFirstError reports as no file
        // specified.
        component().setLicenseFile(licenseFile != null ? licenseFile : "");
    }

    protected void storeSettings(WizardDescriptor sttngs) {
        sttngs.putProperty("licensing.file", component().getLicenseFile());

        if (blobAndEula != null) {
            sttngs.putProperty("licensing.blob", blobAndEula.getBlob());
            // The EULA in the parsed file is optional; when it is absent, null is stored under
            // "licensing.eula".
            sttngs.putProperty("licensing.eula", blobAndEula.getEula().orElse(null));
        }
    }    
}
