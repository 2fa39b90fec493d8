/*
 * Builds the import wizard. Its three pages run in a fixed order: choose the file, select the
 * items, run the import. The pages share data through properties on the descriptor.
 */
package com.dalnono.elnero.importexport.wizard.im;

import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.importexport.wizard.ItemSelectionController;
import com.dalnono.elnero.util.ui.dialog.ArrayWizardIterator;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.io.File;
import java.text.MessageFormat;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

/**
 * Creates wizard's panels and sets up its iterator, data and title.
 *
 */
public class ImportWizard
{
    public static WizardDescriptor create(ConfigImporter[] importers)
    {
        // Passing no file means the descriptor stores the last browse directory instead.
        return create(importers, null);
    }
    

    public static WizardDescriptor create(ConfigImporter[] importers, File file)
    {
        // Create an iterator for the panels:
        String title = "Import Wizard";
        WizardDescriptor.Panel[] panels = {
            new ImportFileController(),
            new ItemSelectionController(),
            new ImportProgressController(),
        };
        WizardUtilities.updatePanels(panels);
        
        WizardDescriptor.Iterator iter = new ArrayWizardIterator(panels);
        WizardDescriptor wizard = new WizardDescriptor(iter);
        // The {0} in the title format is filled in by the wizard.
        wizard.setTitleFormat(new MessageFormat("Import Wizard - {0}"));
        wizard.setTitle("Import Wizard");
        
        // ImportFileController.validate reads this array to load configs from the archive.
        wizard.putProperty("importers", importers);
        // A given file is stored as "selectedFile". Otherwise the saved "browseDir" preference is
        // stored, or an empty string if none is saved.
        if (file != null) {
            wizard.putProperty("selectedFile", file);
        } else {
            wizard.putProperty("browseDir", NbPreferences.root().get("browseDir", ""));
        }

        return wizard;
    }

}
