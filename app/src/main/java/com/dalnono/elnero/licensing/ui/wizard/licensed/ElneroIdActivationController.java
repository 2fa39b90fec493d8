package com.dalnono.elnero.licensing.ui.wizard.licensed;

import com.dalnono.elnero.licensing.ActivationException;
import com.dalnono.elnero.licensing.EulaAcceptHandler;
import com.dalnono.elnero.licensing.LicensingException;
import com.dalnono.elnero.licensing.json.rest.JsonLicenseRestRequests;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;
import com.dalnono.elnero.licensing.serialize.EulaAgreement;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;

/**
 * Wizard step that activates Elnero ID (gateway) licensing. Online, the logged-in user's
 * activation is requested from the license server; offline, the activation the offline step
 * verified and stored from the response file is used. The response is kept under
 * "licensing.activation.elneroId".
 */
public class ElneroIdActivationController extends PassFailProgressController<JsonLicenseResponse, SuccessPanel, FailurePanel> {

    public ElneroIdActivationController() {
        this.setName("Activation");
        this.setDescription("A summary of the activation process is shown below.");
        this.setImage(LicenseWizard.getDescriptionImage());
    }

    @Override
    protected JsonLicenseResponse doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws LicensingException {
        // A missing or non-Boolean property counts as online, because only Boolean.TRUE selects
        // the offline path.
        boolean offline = Boolean.TRUE.equals(descriptor.getProperty("licensing.activation.offline"));
        try {
            JsonLicenseResponse response;
            if (offline) {
                // Offline, nothing is fetched here. The response is the one the offline step
                // stored under this key.
                response = (JsonLicenseResponse) descriptor.getProperty("licensing.activation.elneroId");
                if (response == null) {
                    // This is thrown inside the try, so it reaches the wizard as the cause of the
                    // LicensingException below.
                    throw new ActivationException("No activation was loaded from the license file.", false);
                }
                // Offline there is no login step, which otherwise records the EULA acceptance.
                EulaAcceptHandler.eulaAccepted((EulaAgreement) descriptor.getProperty("licensing.eula"));
            } else {
                handle.progress("Activating with Elnero ID...");
                // Verifies the signed answer and stores it through ActivationManager.
                response = JsonLicenseRestRequests.activateWithElneroID();
                // Stored under the same key that the offline path reads, so both paths leave the
                // descriptor alike.
                descriptor.putProperty("licensing.activation.elneroId", response);
            }
            // Both paths check the response against the current clock time. A response that is not
            // valid then fails the step even after it was stored.
            if (!response.isValid(System.currentTimeMillis())) {
                throw new ActivationException("The Elnero ID activation is not valid.", false);
            }
            return response;
        } catch (Exception ex) {
            // All failures leave as one LicensingException whose message tells the user to go
            // back. The underlying error is kept as its cause.
            throw new LicensingException("Click back to try again", ex, false);
        }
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
    protected void pass(WizardDescriptor d, SuccessPanel c, JsonLicenseResponse response) {
        try {
            // A failure reading the product is only logged. The step still passes, and the product
            // is left unset on the panel.
            c.setProduct(response.getCapability().getProduct());
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    protected void fail(FailurePanel c, Exception e) {
        // The display message of an activation error is preferred over its technical message.
        Throwable cause = (e != null ? e.getCause() : null);
        // There is no cause when e is null or carries none; the error text is then cleared.
        if (cause == null) {
            c.setError(null);
        } else if (cause instanceof ActivationException && ((ActivationException) cause).getDisplayMessage() != null) {
            c.setError(((ActivationException) cause).getDisplayMessage());
        } else if (cause.getMessage() == null) {
            // With no message, toString still gives at least the class name.
            c.setError(cause.toString());
        } else {
            c.setError(cause.getMessage());
        }
        // The exception cause set by doProcessing is the one tested here, not the wrapping
        // LicensingException itself.
        if (cause instanceof ActivationException && ((ActivationException) cause).isCommunicationError()) {
            c.setOptionsVisible(true);
            c.setTitle("Could not reach the Elnero ID license server!");
            c.setDescription("This usually means that you have no internet connection or that your proxy settings are incorrect.\n\n"
                    + "To change your proxy settings click on the options button below. Use the \"Back\" button to retry the activation process");
        } else {
            c.setOptionsVisible(false);
            c.setTitle("Activation failed!");
            c.setDescription("This usually means that your Elnero ID account or organization has no valid product for this application.\n\n"
                    + "Please contact the Elnero help desk at support@vendor.example.");
        }
    }
}
