/*
 * Wizard page with the choice between exporting everything and a custom selection. `readSettings`
 * applies the optional description and icon, then sets the radio buttons from "selectEverything".
 * `storeSettings` writes the choice back, and `ExportWizardIterator` reads it to decide whether
 * the item-selection page is inserted after this one.
 */
package com.dalnono.elnero.importexport.wizard.ex;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class MainSelectionController extends ValidatingController<MainSelectionPanel> {

    public MainSelectionController() {
        setName("Main Selection");
    }

    @Override
    protected MainSelectionPanel createComponent() {
        return new MainSelectionPanel();
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        Object description = settings.getProperty("main_selection_description");
        if (description != null) {
            setDescription((String) description);
        }
        Object icon = settings.getProperty("main_selection_icon");
        if (icon != null) {
            setImage(ImageUtilities.loadImage(((String) icon).replace(".png", "48.png")));
        }

        // Unboxing needs "selectEverything" to be set; `ExportWizard` seeds it with `TRUE`.
        boolean exportEverything = (boolean) (Boolean) settings.getProperty("selectEverything");
        component().setExportEverything(exportEverything);
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        boolean exportEverything = component().getExportEverything();
        settings.putProperty("selectEverything", exportEverything);
    }
}
