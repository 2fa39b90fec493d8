/*
 * Runs the activation step of the wizard: doProcessing reads the license key from the wizard
 * descriptor, gathers candidate machine IDs and asks ActivationRequest for a license, turning any
 * I/O failure into a LicensingException. A successful result is kept by pass in _license, and
 * storeSettings later writes that text to a license file in the all-users settings folder. On
 * failure, fail fills the failure panel with the error text and picks one of two explanations,
 * depending on whether the server could be reached.
 */
package com.dalnono.elnero.welcome.activation;

import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.MachineIDProvider;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;

class ActivationController extends PassFailProgressController<String, SuccessPanel, FailurePanel> {

    private static String LICENSE_FILE = "ElneroLicense.lic";
    
    /**
     * Null until pass runs; storeSettings writes nothing while it is null.
     */
    private String _license;

    public ActivationController() {
        setName("Activate Elnero");
    }

    @Override
    protected String doProcessing(WizardDescriptor wd, ProgressHandle handle) throws LicensingException {
        try {
            handle.progress("Determining machine ID...");
            String key = (String) wd.getProperty(Constants.LICENSE_KEY);
            String[] ids = MachineIDProvider.getDefault().getIDCandidates();
            // An empty ID list is rejected here, which also keeps ActivationRequest.joinMacs from
            // ever being given an empty array.
            if (ids == null || ids.length == 0) {
                throw new LicensingException("Could not determine machine ID.");
            } else {
                handle.progress("Requesting license from server...");
                
                String license = ActivationRequest.requestLicense(key, ids);
                // A null reply from requestLicense counts as a failure, so no empty license file
                // is written.
                if (license == null) {
                    throw new LicensingException("Empty license received");
                }
                return license;
            }
        } catch (IOException ex) {
           // Network and parsing errors reach the caller as LicensingException, the only checked
           // type this method declares.
           throw new LicensingException(ex);
        }
    }

    @Override
    protected void storeSettings(WizardDescriptor wd) {
        if(_license != null) {
            FileOutputStream out = null;
            File licFile = new File(FileUtilities.getAllUsersSettings(), LICENSE_FILE);
            try {
                out = new FileOutputStream(licFile);
                // getBytes encodes the license text with the platform default charset.
                out.write(_license.getBytes());
            } catch(IOException e) {
                NotifyDescriptor nd = new NotifyDescriptor.Exception(e, "Could not save license file");
                DialogDisplayer.getDefault().notify(nd);
            } finally {
                if(out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
                
                // This runs in finally, so it applies even when the write failed;
                // setWritable(true, false) grants write access to every user, not only the owner.
                if (isWindows()) {
                    licFile.setWritable(true, false);
                }
            }
        }
    }

    private static boolean isWindows() {
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            return true;
        }
        return false;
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
    protected void pass(WizardDescriptor wd, SuccessPanel passComponent, String result) {
        _license = result;
    }

    @Override
    protected void fail(FailurePanel failComponent, Exception ex) {
        // The error text falls back from the message to toString, so an exception with no message
        // shows its class name instead.
        if(ex == null) {
            failComponent.setError(null);
        } else if(ex.getMessage() == null) {
            failComponent.setError(ex.toString());
        } else {
            failComponent.setError(ex.getMessage());
        }
        
        // Only communication errors show the options button, because the remedy offered is a proxy
        // change followed by a retry through Back.
        if(ex instanceof LicensingException && ((LicensingException)ex).isCommunicationError()) {
            failComponent.setOptionsVisible(true);
            failComponent.setTitle("Could not retrieve license from server!");
            failComponent.setDescription(
                "This usually means that your proxy settings are incorrect.\n\n" + 
                "To change them click on the options button below. "+
                "Use the \"Back\" button to retry the activation process");
        } else {
            failComponent.setOptionsVisible(false);
            failComponent.setTitle("Activation failed!");
            failComponent.setDescription("This means that your license key is invalid or "+
                "you have exceeded the maximum number of activations.\n\n" + 
                "Please contact the Acme help desk.");
        }
    }
}
