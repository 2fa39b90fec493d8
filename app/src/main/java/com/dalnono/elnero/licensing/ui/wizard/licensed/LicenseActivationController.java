/*
 * Applies a license blob chosen earlier in the wizard and checks that it yields a valid license
 * mode. doProcessing reads the blob and the EULA under "licensing.blob" and "licensing.eula" and
 * writes the blob as the license file. It then re-applies the previous mode, verifies the
 * resulting mode and only after that accepts the EULA. Any failure is wrapped twice, first in an
 * IOException and then in a LicensingException, and fail builds its message and advice from the
 * cause. pass shows the product name of the capability the blob grants at the current time.
 */
package com.dalnono.elnero.licensing.ui.wizard.licensed;

import com.dalnono.elnero.licensing.Capability;
import com.dalnono.elnero.licensing.EulaAcceptHandler;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.LicensingException;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.serialize.EulaAgreement;
import com.dalnono.elnero.licensing.serialize.LicenseBlob;
import com.dalnono.elnero.licensing.serialize.LicenseLoader;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;

import java.io.IOException;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;

public class LicenseActivationController extends PassFailProgressController<LicenseBlob, SuccessPanel, FailurePanel> {

    public LicenseActivationController() {
        this.setName("Activation");
        this.setDescription("A summary of the activation process is shown below.");
        this.setImage(LicenseWizard.getDescriptionImage());
    }

    @Override
    protected LicenseBlob doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws LicensingException {
        LicenseBlob licenseBlob = (LicenseBlob) descriptor.getProperty("licensing.blob");
        EulaAgreement eula = (EulaAgreement) descriptor.getProperty("licensing.eula");

        try {
            LicenseManager licMan = LicenseManager.getInstance();
            // The mode is captured before the new file is written and passed back to
            // setLicenseMode afterwards. getLicenseMode is then called again to judge the newly
            // written license.
            LicenseMode oldLicenseMode = licMan.getLicenseMode(false);        
            // A null blob skips all the work and null is returned, so no file is written and no
            // EULA is accepted.
            if (licenseBlob != null) {
                try {
                    handle.progress("Applying new license...");
                    LicenseLoader.writeLicenseFile(licenseBlob);
                    licMan.setActivated(false);
                    licMan.setLicenseMode(oldLicenseMode);
                    
                    // verify that the applied license yields a usable mode
                    LicenseMode newLicenseMode = licMan.getLicenseMode(false);
                    if (newLicenseMode == null || !newLicenseMode.isLicenseValid()) {
                        throw new LicensingException("License file invalid.");
                    }

                    // Acceptance happens only after the validity check, so a license that fails
                    // the check never records the EULA.
                    EulaAcceptHandler.eulaAccepted(eula);
                } catch (Exception ex) {
                    // Every inner failure, including the invalid-license exception above, becomes
                    // an IOException whose message starts with "Failed to save license file: ".
                    // The outer catch then wraps it again.
                    throw new IOException("Failed to save license file: " + ex.getMessage(), ex);
                }
            }
            return licenseBlob;
        } catch (Exception ex) {
            // The outer catch also covers getInstance and getLicenseMode, which run outside the
            // inner try; exceptions from those calls are wrapped only once.
            throw new LicensingException("Click back to try again", ex, false);
        }
    }

    protected void storeSettings(WizardDescriptor sttngs) {
    }

    @Override
    protected SuccessPanel createPassComponent() {
        return new SuccessPanel();
    }

    @Override
    protected FailurePanel createFailComponent() {
        return new FailurePanel();
    }

    @Override
    protected void pass(WizardDescriptor d, SuccessPanel c, LicenseBlob license) {
        if (license != null) {
            try {
                // Reads the license from the blob and takes the capability that applies right now.
                // Any failure here is only logged and leaves the product unset on the panel.
                Capability snapshot = license.readLicense(false).getCapabilityAt(System.currentTimeMillis()).getCapability();
                c.setProduct(snapshot.getDisplayName());
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    @Override
    protected void fail(FailurePanel c, Exception e) {
        // Only the cause is shown. For an exception from doProcessing, that is the IOException
        // from the inner catch, or the original exception when it was thrown outside the inner
        // try. A null cause clears the error, and a cause without a message falls back to its
        // toString.
        Throwable cause = (e != null ? e.getCause() : null);
        if (cause == null) {
            c.setError(null);
        } else if (cause.getMessage() == null) {
            c.setError(cause.toString());
        } else {
            c.setError(cause.getMessage());
        }
        // For an exception from the inner block the cause is an IOException, so this branch
        // applies only when a LicensingException reached the outer catch directly and reports a
        // communication error. It then shows the options button so the user can change proxy
        // settings.
        if (cause instanceof LicensingException && ((LicensingException) cause).isCommunicationError()) {
            c.setOptionsVisible(true);
            c.setTitle("Could not retrieve license from server!");
            c.setDescription("This usually means that you have no internet connection or that your proxy settings are incorrect.\n\n"
                    + "To change your proxy settings click on the options button below. Use the \"Back\" button to retry the activation process");
        } else {
            c.setOptionsVisible(false);
            c.setTitle("Activation failed!");
            c.setDescription("This usually means that your license key is invalid or you have exceeded the maximum number of activations.\n\n"
                    + "Please contact the Elnero help desk at support@vendor.example.");
        }
    }

}
