/*
 * Menu action that starts the import wizard. It builds page text and icons, collects the
 * registered importers, and either shows an unavailability message or records an analytics event
 * and runs the wizard with them.
 */
package com.dalnono.elnero.importexport;

import com.dalnono.elnero.importexport.analytics.ImportConfigEvent;
import com.dalnono.elnero.importexport.wizard.im.ImportWizard;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;

public class ImportAction extends SystemAction {
    @Override
    public String getName() {
        return "Import Configuration";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/importexport/resources/ImportConfig.png";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public void actionPerformed(ActionEvent e) {
        // Only the item selection, progress and file pages get a description and icon here. There
        // is no main selection or password entry as there is in export.
        final Map<String, String> descriptionAndIcons = new HashMap<String, String>();
        descriptionAndIcons.put("item_selection_description", "Select the configuration items you which to import from the Elnero archive file.");
        descriptionAndIcons.put("item_selection_icon", "com/dalnono/elnero/importexport/resources/ImportConfig.png");
        descriptionAndIcons.put("progress_description", "The summary of the progress to import configurations from a Elnero archive file is shown below.");
        descriptionAndIcons.put("progress_icon", "com/dalnono/elnero/importexport/resources/ImportConfig.png");
        descriptionAndIcons.put("file_description", "Choose the Elnero archive file (containing configuration items) to import from your file system.");
        descriptionAndIcons.put("file_icon", "com/dalnono/elnero/importexport/resources/ImportConfig.png");
        perform(Lookup.getDefault(), descriptionAndIcons);
    }
    
    /**
     * Uses the lookup argument rather than the default one, so the caller decides where importers
     * come from.
     */
    public void perform(Lookup lookup, Map<String, String> descriptionAndIcons) {
        ConfigImporter[] importers = ConfigImporter.getAll(lookup);
        // No importers means only an unavailability message and no wizard.
        if(importers.length == 0) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("The chosen import operation is not available in this version of Elnero."));
        } else {
            // Sent before the wizard opens, so it fires even if the user then cancels.
            ImportConfigEvent.send();
            WizardUtilities.runWizard(ImportWizard.create(importers, descriptionAndIcons));
        }
    }
}
