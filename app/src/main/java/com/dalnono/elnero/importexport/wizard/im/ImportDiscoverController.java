/*
 * Wizard page that lets the user choose whether discovery runs after import, passing the choice to
 * later pages through the descriptor property shouldDiscover.
 */
package com.dalnono.elnero.importexport.wizard.im;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

class ImportDiscoverController<TData> extends ValidatingController<DiscoverOptionsPanel> {
    public ImportDiscoverController() {
        setName("Options");
    }

    @Override
    protected DiscoverOptionsPanel createComponent() {
        return new DiscoverOptionsPanel();
    }

    public void readSettings(WizardDescriptor settings) {
        setDescription("The import options can be modified below");
        
        Object icon = settings.getProperty("item_selection_icon");
        if (icon != null) {
            // Loads the 48-pixel variant of the configured icon: a path ending icon.png becomes
            // icon48.png.
            setImage(ImageUtilities.loadImage(((String) icon).replace(".png", "48.png")));
        }
        
        Boolean discover = (Boolean) settings.getProperty("shouldDiscover");
        // A missing property counts as true, so the box starts ticked the first time the page is
        // shown.
        getPanel().setDiscover(discover == null || discover);
    }

    protected void storeSettings(WizardDescriptor settings) {
        boolean discover = getPanel().getDiscover();
        settings.putProperty("shouldDiscover", discover);
    }
    
    private DiscoverOptionsPanel getPanel(){
        return (DiscoverOptionsPanel) getComponent();
    }
}
