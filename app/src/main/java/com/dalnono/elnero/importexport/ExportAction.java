/*
 * Menu action that starts the export wizard. It builds the text and icon for each wizard page and
 * collects the registered exporters. It then either reports that export is unavailable, or records
 * an analytics event and runs the wizard with those exporters.
 */
package com.dalnono.elnero.importexport;

import com.dalnono.elnero.importexport.analytics.ExportConfigEvent;
import com.dalnono.elnero.importexport.wizard.ex.ExportWizard;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;

public class ExportAction extends SystemAction {
    @Override
    public String getName() {
        return "Export Configuration";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/importexport/resources/ExportConfig.png";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public void actionPerformed(ActionEvent e) {
        // Each page gets a _description and an _icon entry under the same prefix. The export map
        // covers five pages: item selection, progress, file, main selection and password. That is
        // two more than the import map has.
        final Map<String, String> descriptionAndIcons = new HashMap<String, String>();
        descriptionAndIcons.put("item_selection_description", "Select the configuration items you which to export to a Elnero archive file.");
        descriptionAndIcons.put("item_selection_icon", "com/dalnono/elnero/importexport/resources/ExportConfig.png");
        descriptionAndIcons.put("progress_description", "The summary of the progress to export configurations to a Elnero archive file is shown below.");
        descriptionAndIcons.put("progress_icon", "com/dalnono/elnero/importexport/resources/ExportConfig.png");
        descriptionAndIcons.put("file_description", "Choose the name and location on your file system to save the Elnero archive file. The file can optionally be encrypted by selecting the \"Encrypt (AES-128)\" checkbox.");
        descriptionAndIcons.put("file_icon", "com/dalnono/elnero/importexport/resources/ExportConfig.png");
        descriptionAndIcons.put("main_selection_description", "Choose whether to export all the configuration items or a custom selection thereof.");
        descriptionAndIcons.put("main_selection_icon", "com/dalnono/elnero/importexport/resources/ExportConfig.png");
        descriptionAndIcons.put("password_description", "Enter the password with which to encrypt the Elnero archive file.");
        descriptionAndIcons.put("password_icon", "com/dalnono/elnero/importexport/resources/ExportConfig.png");
        perform(Lookup.getDefault(), descriptionAndIcons);
    }
    
    /**
     * Taking the lookup as a parameter lets callers run the same flow against a lookup other than
     * the default one.
     */
    public void perform(Lookup lookup, Map<String, String> descriptionAndIcons) {
        ConfigExporter[] exporters = ConfigExporter.getAll(lookup);
        // With no exporters registered, the wizard is never opened and the user only sees a
        // message.
        if(exporters.length == 0) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("The chosen export operation is not available in this version of Elnero."));
        } else {
            // The event is sent before the wizard runs, so it fires even if the user then cancels
            // the wizard.
            ExportConfigEvent.send();
            WizardUtilities.runWizard(ExportWizard.create(exporters, descriptionAndIcons));
        }
    }
}
