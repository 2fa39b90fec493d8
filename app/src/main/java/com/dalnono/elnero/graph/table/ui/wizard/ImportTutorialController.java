package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import javax.swing.JPanel;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * First step of the import wizard while the tutorial is on: shows the tutorial and remembers
 * "don't show again".
 */
public class ImportTutorialController extends ValidatingController<ImportTutorialPanel>
{
    public ImportTutorialController()
    {
        setName("Tutorial");
        setDescription("How importing a graph from a table structured file works.");
        // Takes the default panel background of the current look and feel.
        setBackgroundColor(new JPanel().getBackground());
    }

    @Override
    protected ImportTutorialPanel createComponent()
    {
        // The tutorial text comes from the bundle key.
        return new ImportTutorialPanel(NbBundle.getMessage(ImportTutorialController.class, "ImportTutorialController.html"));
    }

    @Override
    protected void readSettings(WizardDescriptor settings)
    {
    }

    @Override
    protected void storeSettings(WizardDescriptor settings)
    {
        // Written each time the wizard stores this step, under the module's "showImportTutorial"
        // preference.
        NbPreferences.forModule(ImportTutorialController.class).putBoolean("showImportTutorial", component().showTutorialAgain());
    }
}
