/*
 * Controller for the seed add and edit form. It copies the dialog's string properties into a
 * SeedAddEditPanel and back, and it reports the first missing required field so the dialog can
 * block OK. The keys must match the ones CustomSeedHelper writes and reads.
 */
package com.dalnono.elnero.seeds.ui.hub.item.custom;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

public class SeedAddEditController extends ValidatingController<SeedAddEditPanel> {

    @Override
    protected SeedAddEditPanel createComponent() {
        SeedAddEditPanel panel = new SeedAddEditPanel();
        // Edits in the panel fire the controller's change listener so validation reruns as the
        // user types.
        panel.addChangeListener(changeListener());
        return panel;
    }

    @Override
    protected String getFirstError(SeedAddEditPanel component) {
        // Name, display name and seed URL are checked in that order after trimming, so a value of
        // only spaces counts as missing; the icon URL, description and details are optional.
        String name = StringUtilities.trim(component.getSeedName());
        if (StringUtilities.isNullOrEmpty(name)) {
            return "Please enter a Name";
        }

        String displayName = StringUtilities.trim(component.getSeedDisplayName());
        if (StringUtilities.isNullOrEmpty(displayName)) {
            return "Please enter a Display Name";
        }

        String seedUrl = StringUtilities.trim(component.getSeedUrl());
        if (StringUtilities.isNullOrEmpty(seedUrl)) {
            return "Please enter a Seed URL";
        }

        return null;
    }

    /**
     * The values go into the panel as stored, including nulls, such as a missing icon URL.
     */
    protected void readSettings(WizardDescriptor settings) {
        String name = (String) settings.getProperty("name");
        String displayName = (String) settings.getProperty("displayname");
        String seedUrl = (String) settings.getProperty("seedurl");
        String iconUrl = (String) settings.getProperty("iconurl");
        String description = (String) settings.getProperty("description");
        String details = (String) settings.getProperty("details");

        SeedAddEditPanel component = component();
        component.setSeedName(name);
        component.setSeedDisplayName(displayName);
        component.setSeedUrl(seedUrl);
        component.setIconUrl(iconUrl);
        component.setDescription(description);
        component.setDetails(details);
    }

    /**
     * The untrimmed panel values are written back; CustomSeedHelper reads these same keys after
     * OK.
     */
    protected void storeSettings(WizardDescriptor settings) {
        SeedAddEditPanel component = component();
        settings.putProperty("name", component.getSeedName());
        settings.putProperty("displayname", component.getSeedDisplayName());
        settings.putProperty("seedurl", component.getSeedUrl());
        settings.putProperty("iconurl", component.getIconUrl());
        settings.putProperty("description", component.getDescription());
        settings.putProperty("details", component.getDetails());
    }
}
