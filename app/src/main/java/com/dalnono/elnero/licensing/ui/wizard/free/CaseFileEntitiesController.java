/*
 * Installs the entity specs of two fixed registries into the default entity registry, then marks
 * the license as activated but not free-online. doProcessing copies the Level1 specs first and the
 * Level2 specs second, replacing any entry whose type name already exists. It returns null because
 * the result type is Void. pass then re-applies the current license mode, writes false under
 * "licensing.online" and accepts the EULA stored under "licensing.eula". storeSettings and fail do
 * nothing.
 */
package com.dalnono.elnero.licensing.ui.wizard.free;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.registry.Level1EntityRegistry;
import com.dalnono.elnero.entity.registry.Level2EntityRegistry;
import com.dalnono.elnero.licensing.EulaAcceptHandler;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.LicensingException;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.serialize.EulaAgreement;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.licensing.ui.wizard.licensed.FailurePanel;
import com.dalnono.elnero.licensing.ui.wizard.licensed.SuccessPanel;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

public class CaseFileEntitiesController extends PassFailProgressController<Void, SuccessPanel, FailurePanel> {     
    public CaseFileEntitiesController() {
        this.setName("Install Entities");
        this.setDescription("Installing additional entities that may be useful when manually creating graphs.");
        this.setImage(LicenseWizard.getDescriptionImage());        
    }

    @Override
    protected Void doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws LicensingException {
        // With this flag true, a spec already in the default registry under the same type name is
        // swapped for the incoming registry's copy. Because Level2 is copied after Level1, a type
        // name found in both ends up with Level2's spec.
        boolean revertModified =true;
        EntityRegistry currentRegistry = EntityRegistry.getDefault();
        handle.setDisplayName("Adding entities...");
        copyEntities(currentRegistry, new Level1EntityRegistry(), revertModified);
        copyEntities(currentRegistry, new Level2EntityRegistry(), revertModified);
        return null;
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
    protected void pass(WizardDescriptor descriptor, SuccessPanel c, Void license) {
        LicenseManager licMan = LicenseManager.getInstance();
        // The mode is read before the activated and free-online flags change and is set back after
        // them, so the manager ends with the same mode value it had on entry.
        LicenseMode licenseMode = licMan.getLicenseMode(false);
        licMan.setActivated(true);
        licMan.setFreeOnline(false);
        descriptor.putProperty("licensing.online", false);
        licMan.setLicenseMode(licenseMode);
        EulaAgreement eula = (EulaAgreement) descriptor.getProperty("licensing.eula");
        EulaAcceptHandler.eulaAccepted(eula);
    }

    @Override
    protected void fail(FailurePanel c, Exception e) {
    }
    
    /**
     * Merges every spec of fromRegistry into toRegistry, keyed by type name. Example: if from
     * holds "A" and "B" and to holds "B", then "A" is added; "B" is removed and re-put from
     * fromRegistry when revertModified is true, or left untouched when it is false.
     */
    private void copyEntities(EntityRegistry toRegistry, EntityRegistry fromRegistry, boolean revertModified) {
        for (ElneroEntitySpec elneroEntitySpec : fromRegistry.getAll()) {
            boolean exist = toRegistry.contains(elneroEntitySpec.getTypeName());
            if (exist == false) {
                toRegistry.put(elneroEntitySpec);
            } else
            {
                if (revertModified) {
                    toRegistry.remove(elneroEntitySpec.getTypeName());
                    toRegistry.put(elneroEntitySpec);
                }
            }
        }
    }
}
