/*
 * Wizard page that lets the user tick individual configs in a tree when a custom export is chosen.
 * Each time settings are read, it applies the optional description and icon strings from the
 * wizard settings. It then shows the `AllConfigsNode` stored under "allConfigs" as the root of an
 * outline view that has a single description column. Nothing is written back to the settings when
 * the page is left.
 */
package com.dalnono.elnero.importexport.wizard;

import com.dalnono.elnero.importexport.DescriptionProperty;
import com.dalnono.elnero.importexport.nodes.AllConfigsNode;
import com.dalnono.elnero.util.ui.dialog.OutlineViewControl;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

public class ItemSelectionController extends ValidatingController<OutlineViewControl> {

    public ItemSelectionController() {
        setName("Selection");
    }

    @Override
    protected OutlineViewControl createComponent() {
        return new OutlineViewControl("Select items:");
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        Object description = settings.getProperty("item_selection_description");
        if (description != null) {
            setDescription((String) description);
        }
        Object icon = settings.getProperty("item_selection_icon");
        if (icon != null) {
            // The 48-pixel variant sits next to the given icon path, e.g. "icons/config.png"
            // becomes "icons/config48.png"; `String.replace` rewrites every ".png" occurrence, not
            // just the suffix.
            setImage(ImageUtilities.loadImage(((String) icon).replace(".png", "48.png")));
        }
        // `ExportWizard.initializeProperties` puts this node into the settings before any page is
        // shown.
        AllConfigsNode node = (AllConfigsNode) settings.getProperty("allConfigs");

        component().setProperties(new Node.Property[]{DescriptionProperty.empty()});
        component().getExplorerManager().setRootContext(node);
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        // nothing to do        
    }
}
