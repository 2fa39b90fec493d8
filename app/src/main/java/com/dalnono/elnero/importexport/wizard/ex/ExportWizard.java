/*
 * Builds the export wizard's `WizardDescriptor` and seeds it with the shared properties the pages
 * read and write. Exporters are keyed by their current `Config` in a sorted map, and a tree node
 * over those configs is made for item selection. Default flags, the last browse directory and the
 * caller's description and icon entries are then added. The iterator is initialised only after the
 * properties exist, because building its visible-page list reads "selectEverything" and "encrypt".
 */
package com.dalnono.elnero.importexport.wizard.ex;

import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigComparator;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.importexport.nodes.AllConfigsNode;

import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeMap;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

/**
 * Wizard used to export configs to MTZ.
 */
public class ExportWizard {

    public static WizardDescriptor create(ConfigExporter[] exporters, Map<String, String> descriptionAndIcons) {
        // {0} will be replaced by WizardDescriptor.Panel.getComponent().getName()
        String WIZARD_TITLE = "Export Wizard";

        ExportWizardIterator wizardIterator = new ExportWizardIterator();

        WizardDescriptor wizardDescriptor = new WizardDescriptor(wizardIterator);
        // `{0}` is filled with the name of the current page's component, e.g. "Export Wizard -
        // Export" on the final page.
        wizardDescriptor.setTitleFormat(new MessageFormat(WIZARD_TITLE + " - {0}"));
        wizardDescriptor.setTitle(WIZARD_TITLE);

        initializeProperties(wizardDescriptor, exporters, descriptionAndIcons);

        // Must follow `initializeProperties`, since the iterator unboxes "selectEverything" and
        // "encrypt" immediately.
        wizardIterator.initialize(wizardDescriptor);
        return wizardDescriptor;
    }

    private static void initializeProperties(WizardDescriptor wizardDescriptor, ConfigExporter[] exporters, Map<String, String> descriptionAndIcons) {
        // Keys are ordered by `ConfigComparator`. Exporters without a current config are skipped.
        // Configs that compare equal collapse into one entry, with the later exporter winning.
        TreeMap<Config, ConfigExporter> configsMap = new TreeMap<Config, ConfigExporter>(new ConfigComparator());
        for (ConfigExporter configExporter : exporters) {
            Config config = configExporter.getCurrentConfig();
            if (config != null) {
                configsMap.put(config, configExporter);
            }
        }

        wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        // Export everything and no encryption are the starting choices, which hides the
        // item-selection and password pages at first.
        wizardDescriptor.putProperty("selectEverything", Boolean.TRUE);
        wizardDescriptor.putProperty("encrypt", Boolean.FALSE);
        wizardDescriptor.putProperty("configsMap", configsMap);
        wizardDescriptor.putProperty("allConfigs", new AllConfigsNode(configsMap.keySet(), false));

        // Falls back to an empty string when no browse directory has been saved.
        wizardDescriptor.putProperty("browseDir", NbPreferences.root().get("browseDir", ""));

        // Copied last, so any caller entry with the same key as an earlier property replaces it.
        for (Map.Entry<String, String> entrySet : descriptionAndIcons.entrySet()) {
            wizardDescriptor.putProperty(entrySet.getKey(), entrySet.getValue());
        }
    }
}
