/*
 * Assembles the tabular graph import wizard: a file panel followed by a progress panel, walked in
 * array order. The title and starting properties come from stored preferences and the import
 * settings, and callers get a configured WizardDescriptor to display.
 */
package com.dalnono.elnero.graph.table.ui.imprt.wizard;

import com.dalnono.elnero.util.ui.dialog.ArrayWizardIterator;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.text.MessageFormat;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

public class TabularImportWizard {
    
    private static final String WIZARD_TITLE = "Graph Import Wizard";
    
    /**
     * Private so the class is reached only through the static factory.
     */
    private TabularImportWizard(){
    }
    
    public static WizardDescriptor create() {
        WizardDescriptor.Panel[] panels = new WizardDescriptor.Panel[] {
            new TabularImportFileController(),
            new TabularImportProgressController(),
        };
        WizardUtilities.updatePanels(panels);
       
        WizardDescriptor wizardDescriptor = new WizardDescriptor(new ArrayWizardIterator(panels));


        // The {0} slot receives the current step's name, giving titles such as "Graph Import
        // Wizard - " followed by that name.
        wizardDescriptor.setTitleFormat(new MessageFormat(WIZARD_TITLE + " - {0}"));
        wizardDescriptor.setTitle(WIZARD_TITLE);
        
        wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        wizardDescriptor.putProperty("browseDir", NbPreferences.root().get("browseDir", ""));
        wizardDescriptor.putProperty("importLinkFiles", TabularImportSettings.mustImportLinkFiles());
        
        return wizardDescriptor;
    }
}
