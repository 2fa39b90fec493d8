/*
 * Builds the three flavours of import wizard as NetBeans WizardDescriptors: from a file, from
 * configs already loaded, or from a previous version. Each factory picks an ordered list of pages,
 * sets the title and hides the help pane, copies the caller's description and icon strings onto
 * the descriptor as properties, and then stores the values the pages expect, such as importers.
 * The discovery options page is only included when a DiscoverService is available.
 */
package com.dalnono.elnero.importexport.wizard.im;

import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.importexport.DiscoverService;
import com.dalnono.elnero.importexport.nodes.AllConfigsNode;
import com.dalnono.elnero.importexport.previous.PreviousVersion;
import com.dalnono.elnero.importexport.previous.PreviousVersionsController;
import com.dalnono.elnero.importexport.wizard.ItemSelectionController;
import com.dalnono.elnero.util.ui.dialog.ArrayWizardIterator;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeMap;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

public class ImportWizard {
    private static final String WIZARD_TITLE = "Import Wizard";
    
    public static WizardDescriptor create(ConfigImporter[] importers, Map<String, String> descriptionAndIcons) {
        // Delegates with no file, so the wizard starts from the browse directory stored in
        // preferences.
        return create(importers, null, descriptionAndIcons);
    }

    public static WizardDescriptor create(ConfigImporter[] importers, File file, Map<String, String> descriptionAndIcons) {
        // File page, item selection, then ImportProgressController, which performs the import when
        // its settings are read; the file page fills configsMap and allConfigs during validation.
        WizardDescriptor.Panel[] panels = new WizardDescriptor.Panel[]{
            new ImportFileController(),
            new ItemSelectionController(),
            new ImportProgressController()
        };
        WizardUtilities.updatePanels(panels);
        WizardDescriptor wizardDescriptor = new WizardDescriptor(new ArrayWizardIterator(panels));
        wizardDescriptor.setTitleFormat(new MessageFormat("Import Wizard - {0}"));
        wizardDescriptor.setTitle(WIZARD_TITLE);
        wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);

        // Caller keys are written first, so a later put of importers or another fixed key
        // overwrites a caller entry with the same name.
        for (Map.Entry<String, String> entrySet : descriptionAndIcons.entrySet()) {
            wizardDescriptor.putProperty(entrySet.getKey(), entrySet.getValue());
        }
        wizardDescriptor.putProperty("importers", importers);
        // A given file is preselected under selectedFile; otherwise the browse directory from
        // preferences is used, with an empty string when none is saved.
        if(file != null){
            wizardDescriptor.putProperty("selectedFile", file);
        }
        else{
            wizardDescriptor.putProperty("browseDir", NbPreferences.root().get("browseDir", ""));
        }
        return wizardDescriptor;
    }
    
    /**
     * No file page here: the caller's map is put on the descriptor directly, together with an
     * AllConfigsNode over its keys, standing in for what ImportFileController would publish.
     */
    public static WizardDescriptor create(TreeMap<Config,ConfigImporter> configsMap, Map<String, String> descriptionAndIcons) {
        boolean canDiscover = DiscoverService.getDefault() != null;
        
        WizardDescriptor.Panel[] panels = canDiscover ? new WizardDescriptor.Panel[]{
            new ItemSelectionController(), 
            new ImportDiscoverController(),
            new ImportProgressController2()
        }
        :
        new WizardDescriptor.Panel[]{
            new ItemSelectionController(), 
            new ImportProgressController2()
        };
        
        WizardUtilities.updatePanels(panels);
        WizardDescriptor wizardDescriptor = new WizardDescriptor(new ArrayWizardIterator(panels));
        wizardDescriptor.setTitleFormat(new MessageFormat("Import Wizard - {0}"));
        wizardDescriptor.setTitle(WIZARD_TITLE);
        wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        for (Map.Entry<String, String> entrySet : descriptionAndIcons.entrySet()) {
            wizardDescriptor.putProperty(entrySet.getKey(), entrySet.getValue());
        }
        // The array holds the map's values in the comparator order of their keys, so one importer
        // can appear more than once.
        ConfigImporter[] importers = configsMap.values().toArray(new ConfigImporter[0]);
        wizardDescriptor.putProperty("importers", importers);
        wizardDescriptor.putProperty("configsMap", configsMap);
        wizardDescriptor.putProperty("allConfigs", new AllConfigsNode(configsMap.keySet(), true));
        return wizardDescriptor;
    }

    /**
     * Starts with the previous versions page; only importers and the versions array are stored, so
     * configsMap and allConfigs are not set by this factory.
     */
    public static WizardDescriptor createPreviousImport(ConfigImporter[] importers, PreviousVersion[] versions, Map<String, String> descriptionAndIcons) {
        boolean canDiscover = DiscoverService.getDefault() != null;
        
        WizardDescriptor.Panel[] panels = canDiscover ? new WizardDescriptor.Panel[]{
            new PreviousVersionsController(), 
            new ItemSelectionController(), 
            new ImportDiscoverController(),
            new ImportProgressController2()
        }
        :
        new WizardDescriptor.Panel[]{
            new PreviousVersionsController(), 
            new ItemSelectionController(), 
            new ImportProgressController2()
        };
        
        WizardUtilities.updatePanels(panels);
        WizardDescriptor wizardDescriptor = new WizardDescriptor(new ArrayWizardIterator(panels));
        wizardDescriptor.setTitleFormat(new MessageFormat("Import Wizard - {0}"));
        wizardDescriptor.setTitle(WIZARD_TITLE);
        wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        for (Map.Entry<String, String> entrySet : descriptionAndIcons.entrySet()) {
            wizardDescriptor.putProperty(entrySet.getKey(), entrySet.getValue());
        }
        wizardDescriptor.putProperty("importers", importers);
        wizardDescriptor.putProperty("previousVersions", versions);
        return wizardDescriptor;
    }
}
