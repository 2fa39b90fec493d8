package com.dalnono.elnero.welcome.update.wizard;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;
import com.dalnono.elnero.welcome.update.UpdateUtils;

import java.util.Collection;

import org.netbeans.api.autoupdate.UpdateElement;
import org.openide.WizardDescriptor;

public class UpdateInfoController extends ValidatingController<UpdateInfoControl>
{

    public UpdateInfoController()
    {
        setName("Update info");
    }

    @Override
    protected UpdateInfoControl createComponent()
    {
        return new UpdateInfoControl();
    }

    /**
     * Shows the count and total size of the elements stored under PROP_UPDATE_ELEMENTS. The
     * property must be set, as UpdateWizard.create(Collection) does; a null value fails at size().
     */
    protected void readSettings(WizardDescriptor settings)
    {
        Collection<UpdateElement> updateElements = (Collection<UpdateElement>) settings.getProperty(UpdateWizardConstants.PROP_UPDATE_ELEMENTS);
        
        component().setUpdateCount(updateElements.size());
        component().setDownloadSize(UpdateUtils.getDownloadSize(updateElements));
    }

    /**
     * Nothing to store; this page only displays.
     */
    protected void storeSettings(WizardDescriptor settings)
    {
    }
}
