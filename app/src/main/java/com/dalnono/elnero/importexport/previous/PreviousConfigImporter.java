/*
 * Shows a yes/no dialog naming the newest directory found by PreviousConfigDirs.detectLatest. On
 * yes, it loads configs from that directory's config subfolder through PreviousConfigs and opens
 * ImportWizard on them.
 */
package com.dalnono.elnero.importexport.previous;

import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.importexport.wizard.im.ImportWizard;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * Offers to import the configuration of the latest detected previous version.
 */
public class PreviousConfigImporter {
    private static final String TITLE = "Previous Configuration Found";
    
    /**
     * The method stops without any message when no previous directory exists, when no importer is
     * registered, or when the answer is not yes.
     */
    public void show() throws IOException {
        File prevConfDir = PreviousConfigDirs.detectLatest();
        if(prevConfDir != null) {
            ConfigImporter[] importers = ConfigImporter.getAll(Lookup.getDefault());
            if(importers.length > 0) {
                String msg = "Do you want to import your previous configuration from:\n" + prevConfDir + "?";
                msg += "\n\nYou can also do this later by using the Migration Wizard (Application menu->Import).";
                NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(msg, TITLE);
                // Only an explicit YES goes on. A NO, or closing the dialog, ends here.
                if (NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
                    try {
                        // Importers read from the config subfolder, the same folder that
                        // filterHasConfigs required to hold an Elnero subfolder.
                        prevConfDir = new File(prevConfDir, "config");
                        FileObject configRoot = PreviousConfigs.createConfigRoot(prevConfDir);
                        TreeMap<Config, ConfigImporter> configsMap = PreviousConfigs.loadConfigs(importers, configRoot);
                        showWizard(configsMap);
                    } catch (PropertyVetoException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
    }

    private void showWizard(TreeMap<Config, ConfigImporter> configsMap) {
        // The map is empty when every importer returned null or threw, and then a message dialog
        // replaces the wizard.
        if(!configsMap.isEmpty()) {
            Map<String, String> descriptionAndIcons = new HashMap<String, String>();
            descriptionAndIcons.put("item_selection_description", "Select the configuration items you which to import from the old Elnero version.");
            descriptionAndIcons.put("item_selection_icon", "com/dalnono/elnero/importexport/resources/Migration.png");
            descriptionAndIcons.put("progress_description", "The summary of the progress to import configurations from an old Elnero version is shown below.");
            descriptionAndIcons.put("progress_icon", "com/dalnono/elnero/importexport/resources/Migration.png");

            WizardUtilities.runWizard(ImportWizard.create(
                configsMap, 
                descriptionAndIcons
            ));
        } else {
            String m = "No items found";
            NotifyDescriptor.Message descriptor = new NotifyDescriptor.Message(m);
            descriptor.setTitle(TITLE);
            DialogDisplayer.getDefault().notify(descriptor);
        }
    }
}
