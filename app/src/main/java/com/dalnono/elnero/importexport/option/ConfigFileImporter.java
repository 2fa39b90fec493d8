/*
 * Starts the import wizard on a chosen archive file, using every ConfigImporter registered in the
 * default lookup. If no importer is registered, it shows a message dialog and does nothing else.
 * Otherwise it records an import_config analytics event, builds the page texts and icons, and runs
 * ImportWizard on the file.
 */
package com.dalnono.elnero.importexport.option;

import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.importexport.analytics.ImportConfigEvent;
import com.dalnono.elnero.importexport.wizard.im.ImportWizard;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;

public class ConfigFileImporter {
    public void importFile(File configFile) {
        // A null file returns at once, with no message.
        if(configFile != null) {
            ConfigImporter[] importers = ConfigImporter.getAll(Lookup.getDefault());

            if(importers.length == 0) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("The chosen import operation is not available in this version of Elnero."));
            } else {
                ImportConfigEvent.send();

                // The keys pair a description with an icon resource path for each wizard page:
                // item selection, progress and file choice.
                Map<String, String> descriptionAndIcons = new HashMap<String, String>();
                descriptionAndIcons.put("item_selection_description", "Select the configuration items you which to import from the Elnero archive file.");
                descriptionAndIcons.put("item_selection_icon", "com/dalnono/elnero/importexport/resources/ImportConfig.png");
                descriptionAndIcons.put("progress_description", "The summary of the progress to import configurations from a Elnero archive file is shown below.");
                descriptionAndIcons.put("progress_icon", "com/dalnono/elnero/importexport/resources/ImportConfig.png");
                descriptionAndIcons.put("file_description", "Choose the Elnero archive file (containing configuration items) to import from your file system.");
                descriptionAndIcons.put("file_icon", "com/dalnono/elnero/importexport/resources/ImportConfig.png");

                WizardUtilities.runWizard(ImportWizard.create(importers, configFile, descriptionAndIcons));
            }
        }
    }
}
