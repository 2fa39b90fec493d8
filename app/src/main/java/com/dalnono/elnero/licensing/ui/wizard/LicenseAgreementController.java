/*
 * Wizard page controller that shows a license agreement and blocks progress until it is accepted.
 * readSettings chooses the agreement and builds a panel for it, then resets the panel's check box.
 * getFirstError reports an error for as long as the box is unticked.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.dalnono.elnero.licensing.serialize.LicenseBlob;
import com.dalnono.elnero.licensing.serialize.EulaAgreement;
import com.dalnono.elnero.licensing.ui.eula.EulaDownloader;
import com.dalnono.elnero.licensing.ui.eula.EulaPanelFactory;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.util.Optional;

import javax.swing.JPanel;

import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;

public class LicenseAgreementController extends ValidatingController<LicenseAgreementPanel> {
    public LicenseAgreementController() {
        setName("License Agreement");
        setDescription("Please read and accept the following License Agreement.");
        setImage(LicenseWizard.getDescriptionImage());
    }

    @Override
    protected LicenseAgreementPanel createComponent() {
        return new LicenseAgreementPanel(this);
    }
    
    protected void readSettings(WizardDescriptor settings) {
        try {
            WindowUtil.showWaitCursor();
            
            LicenseBlob licenseBlob = (LicenseBlob) settings.getProperty("licensing.blob");
            EulaAgreement eula = null;
            // With a blob present, the agreement is read from settings as is and nothing is
            // downloaded. Without one, a downloaded agreement is cached under licensing.eula, and
            // an empty result leaves eula null for the factory.
            if(licenseBlob != null){
                eula = (EulaAgreement) settings.getProperty("licensing.eula");
            }else{
                EulaDownloader downloader = new EulaDownloader();
                Optional<EulaAgreement> eulaOpt = downloader.downloadLatest();
                if(eulaOpt.isPresent()){
                    eula = eulaOpt.get();
                    settings.putProperty("licensing.eula", eula);
                }
            }
            
            JPanel panel = new EulaPanelFactory().create(eula);
            
            LicenseAgreementPanel component = component();
            // Acceptance is cleared each time the page is entered, so a user who returns to it
            // must tick the box again.
            component.setAccept(false);
            component.setLicenseKey((String) settings.getProperty("licensing.key"));
            component.setAgreementComponent(panel);
        }catch(Exception ex){
            Exceptions.printStackTrace(ex);
        }finally{
            WindowUtil.hideWaitCursor();
        }
    }

    protected void storeSettings(WizardDescriptor settings) {
        
    }

    @Override
    protected String getFirstError(LicenseAgreementPanel component) {
        boolean accept = component.isAccept();
        return accept ? null : "Please accept the License Agreement to continue";
    }
}
