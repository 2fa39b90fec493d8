package com.dalnono.elnero.licensing.ui.wizard.licensed;

import com.dalnono.elnero.licensing.Capability;
import com.dalnono.elnero.licensing.LicensingException;
import com.dalnono.elnero.licensing.rest.LicenseRestClient;
import com.dalnono.elnero.licensing.serialize.LicenseBlobAndEula;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;

/**
 * Wizard step that sends the license key to the license server and receives the signed license
 * blob and its EULA, which the agreement and activation steps read from "licensing.blob" and
 * "licensing.eula". Nothing is applied here.
 */
public class RequestLicenseController extends PassFailProgressController<LicenseBlobAndEula, SuccessPanel, FailurePanel> {

    public RequestLicenseController() {
        this.setName("Request License");
        this.setDescription("Your license key is being validated by the Elnero license server.");
        this.setImage(LicenseWizard.getDescriptionImage());
    }

    @Override
    protected LicenseBlobAndEula doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws LicensingException {
        // This is the key LicenseKeyController stored: formatted when valid, otherwise as typed
        // after trimming.
        String licenseKey = (String) descriptor.getProperty("licensing.key");
        try {
            handle.progress("Requesting license...");
            // The blob is verified (signature and nonce) by the rest client before it is returned.
            return LicenseRestClient.activateLicense(licenseKey);
        } catch (Exception ex) {
            // All failures leave as one LicensingException whose message tells the user to go
            // back. The underlying error is kept as its cause.
            throw new LicensingException("Click back to try again", ex, false);
        }
    }

    @Override
    protected SuccessPanel createPassComponent() {
        SuccessPanel c = new SuccessPanel();
        // Title and description are fixed when the panel is created, not set per run.
        c.setTitle("License retrieved!");
        c.setDescription("Your license key was accepted by the license server. Click Next to read the License Agreement and activate the license.");
        return c;
    }

    @Override
    protected FailurePanel createFailComponent() {
        return new FailurePanel();
    }

    /**
     * Only the blob and EULA of a verified answer reach the descriptor. An absent EULA is stored
     * as null.
     */
    @Override
    protected void pass(WizardDescriptor d, SuccessPanel c, LicenseBlobAndEula blobAndEula) {
        // The blob and EULA are stored before the product is read, so a failure below still leaves
        // them for the next steps.
        d.putProperty("licensing.blob", blobAndEula.getBlob());
        // getEula is an Optional. The descriptor holds null rather than an empty Optional.
        d.putProperty("licensing.eula", blobAndEula.getEula().orElse(null));
        try {
            // Any failure here, including no capability at the current time, is only logged. The
            // step still passes.
            Capability capability = blobAndEula.getBlob().readLicense(false).getCapabilityAt(System.currentTimeMillis()).getCapability();
            c.setProduct(capability.getDisplayName());
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    protected void fail(FailurePanel c, Exception e) {
        // e is the wrapping LicensingException from doProcessing; its cause is the error to show.
        Throwable cause = (e != null ? e.getCause() : null);
        if (cause == null) {
            c.setError(null);
        } else if (cause.getMessage() == null) {
            c.setError(cause.toString());
        } else {
            c.setError(cause.getMessage());
        }
        // Only a communication error shows the options button, so the user can fix proxy settings
        // and retry.
        if (cause instanceof LicensingException && ((LicensingException) cause).isCommunicationError()) {
            c.setOptionsVisible(true);
            c.setTitle("Could not retrieve license from server!");
            c.setDescription("This usually means that you have no internet connection or that your proxy settings are incorrect.\n\n"
                    + "To change your proxy settings click on the options button below. Use the \"Back\" button to retry the activation process");
        } else {
            c.setOptionsVisible(false);
            c.setTitle("License request failed!");
            c.setDescription("This usually means that your license key is invalid or you have exceeded the maximum number of activations.\n\n"
                    + "Please contact the Elnero help desk at support@vendor.example.");
        }
    }
}
