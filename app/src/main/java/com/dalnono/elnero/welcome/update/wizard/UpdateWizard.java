package com.dalnono.elnero.welcome.update.wizard;

import com.dalnono.elnero.util.ui.dialog.ArrayWizardIterator;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.netbeans.api.autoupdate.UpdateElement;
import org.openide.WizardDescriptor;

public class UpdateWizard
{   
    /**
     * Builds the wizard on UpdateWizardIterator, which starts with no preset elements.
     */
    public static WizardDescriptor create()
    {
        UpdateWizardIterator wizardItr = new UpdateWizardIterator();
        WizardDescriptor wizardDescriptor = new WizardDescriptor(wizardItr);
        init(wizardDescriptor);

        // Keeps the help pane hidden.
        wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        
        // The iterator needs the finished descriptor, so it is initialized last.
        wizardItr.initialize(wizardDescriptor);
                
        return wizardDescriptor;
    }

    /**
     * Builds a two-page wizard, info then install, for elements that were already found. The
     * install step reads them from PROP_UPDATE_ELEMENTS.
     */
    public static WizardDescriptor create(Collection<UpdateElement> updateElements)
    {
        WizardDescriptor.Panel[] panelArray = createPanels();
        WizardUtilities.updatePanels(panelArray);

        WizardDescriptor wizardDescriptor = new WizardDescriptor(new ArrayWizardIterator(panelArray));
        init(wizardDescriptor);

        wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        wizardDescriptor.putProperty(UpdateWizardConstants.PROP_UPDATE_ELEMENTS, updateElements);

        return wizardDescriptor;
    }
    
    private static void init(WizardDescriptor wizardDescriptor)
    {
        wizardDescriptor.setTitle("Update Elnero");
        // The title shows as "Update Elnero (Install updates)", with the current page name in
        // brackets.
        wizardDescriptor.setTitleFormat(new MessageFormat("{0} ({1})"));
    }

    private static WizardDescriptor.Panel[] createPanels()
    {
        List<WizardDescriptor.Panel> panels = new ArrayList<WizardDescriptor.Panel>();
        panels.add(new UpdateInfoController());
        panels.add(new UpdateInstallController());

        return panels.toArray(new WizardDescriptor.Panel[panels.size()]);
    }
    


}
