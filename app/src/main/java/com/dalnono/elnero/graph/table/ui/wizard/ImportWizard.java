/*
 * Builds the tabular import wizard and remembers the last imported file and directory in module
 * preferences. create collects the steps in a fixed order, with an optional tutorial first, and
 * wraps them in an array iterator. It then seeds the descriptor with properties the steps read: a
 * selected file or a browse directory, default connectivity, the mapping tabbed pane, and the
 * new-graph and merge-option flags. The previous-file and previous-directory setters ignore null,
 * so they never clear a stored value.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.io.links.ConnectivityOptions;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.util.ui.dialog.ArrayWizardIterator;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.prefs.Preferences;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

public class ImportWizard {
    private final static String PREF_PREVIOUSE_FILE = "elnero.tabular.import.previous.file";
    private final static String PREF_PREVIOUSE_DIR = "elnero.tabular.import.previous.dir";
    
    /**
     * Reuses the last stored file when there is one; otherwise passes null so the wizard starts
     * from a browse directory instead.
     */
    public static WizardDescriptor create(){
        String previousFile = getPreviousFile();
        return create(previousFile == null ? null : new File(previousFile));
    }

    public static WizardDescriptor create(File file) {
        // Property definitions are refreshed before any step is built.
        MappingRegistry.getDefault().refreshProperties();
        final String WIZARD_TITLE = "Graph Import Wizard";
        
        MappingConfigurationController mcController = new MappingConfigurationController();
        int counter = 0;
        boolean showTutorial = NbPreferences.forModule(ImportTutorialController.class).getBoolean("showImportTutorial", true);
        // The array holds 6 steps with the tutorial and 5 without. The counter fills it without
        // gaps, so adding a step means enlarging both sizes.
        WizardDescriptor.Panel[] panels = showTutorial ? new WizardDescriptor.Panel[6] : new WizardDescriptor.Panel[5];
        if(showTutorial){
            panels[counter++] = new ImportTutorialController();
        }
        panels[counter++] = new ImportFileLoadMappingController();
        panels[counter++] = new DefaultConnectivityOptionsController();
        panels[counter++] = mcController; 
        panels[counter++] = new SamplingController();
        panels[counter++] = new ImportProgressController();
        
        WizardUtilities.updatePanels(panels);

        WizardDescriptor wizardDescriptor = new WizardDescriptor(new ArrayWizardIterator(panels));
        // The wizard fills the {0} slot with the name of the current step.
        wizardDescriptor.setTitleFormat(new MessageFormat("Graph Import Wizard - {0}"));
        wizardDescriptor.setTitle(WIZARD_TITLE);

        wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        wizardDescriptor.putProperty("mcTabbedPane", mcController.getMappingConfigurationTabbedPane());
        wizardDescriptor.putProperty("defaultConnectivityOptions", ConnectivityOptions.SEQUENTIAL);
        // Exactly one of "selectedFile" and "browseDir" is set. The directory falls back from the
        // last import directory to the global "browseDir" preference, and then to an empty string.
        if(file != null){
            wizardDescriptor.putProperty("selectedFile", file);
        }else{
            String previousDir = getPreviousDir();
            if(previousDir == null){
                previousDir = NbPreferences.root().get("browseDir", "");
            }
            wizardDescriptor.putProperty("browseDir", previousDir);
        }
        wizardDescriptor.putProperty("newGraph", true);
        
        // The merge option is offered only when a graph editor is already open.
        boolean haveTopGraph = GraphEditorRegistry.getDefault().getTopmost() != null;
        wizardDescriptor.putProperty("showMergeGraphOption", haveTopGraph);
        
        return wizardDescriptor;
    }
    
    public static String getPreviousFile(){
        return getPrefs().get(PREF_PREVIOUSE_FILE, null);
    }
    
    public static void setPreviousFile(File previousFile){
        if(previousFile != null){
            getPrefs().put(PREF_PREVIOUSE_FILE, previousFile.getPath());
        }
    }
    
    public static String getPreviousDir(){
        return getPrefs().get(PREF_PREVIOUSE_DIR, null);
    }
    
    public static void setPreviousDir(String previousDir){
        if(previousDir != null){
            getPrefs().put(PREF_PREVIOUSE_DIR, previousDir);
        }
    }
    
    private static Preferences getPrefs(){
        return NbPreferences.forModule(ImportWizard.class);
    }
}
