/*
 * Builds a three-step WizardDescriptor that fetches the transform seeds of one hub item, asks the
 * user to accept its terms, and then installs them. The descriptor is returned without being
 * shown, and its properties carry the hub item and seeds to the panels.
 */
package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.util.ui.dialog.ArrayWizardIterator;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

/**
 * A wizard for installing "Transform" packages
 */
public final class DiscoveryWizard {
    public static WizardDescriptor install(HubSeedDescriptor hubSeed, List<TransformSeed> seeds) {
        // Copied into an array because the "transformSeeds" property is stored as an array, while
        // "allTransformSeeds" below keeps the list itself.
        TransformSeed[] selectedSeeds = seeds.stream().toArray(TransformSeed[]::new);
        
        final List<WizardDescriptor.Panel> panelList = new ArrayList<>();

        UpdateTransformsFetchController fetch = new UpdateTransformsFetchController();
        fetch.setName("Download");
        fetch.setDescription("Fetch Transforms");
        // The replace turns TransformSeed.png into TransformSeed48.png, the 48-pixel variant that
        // every step here uses.
        fetch.setImage(ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TransformSeed.png".replace(".png", "48.png"))); // NOI18N
        panelList.add(fetch);
        
        UpdateDisclaimerController disclaimers = new UpdateDisclaimerController();
        disclaimers.setName("Terms & Conditions");
        disclaimers.setDescription("Accept Terms & Conditions to continue");
        disclaimers.setImage(ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TransformSeed.png".replace(".png", "48.png"))); // NOI18N
        panelList.add(disclaimers);
        
        UpdateTransformsInstallController install = new UpdateTransformsInstallController();
        install.setName("Install");
        install.setDescription("Install Transforms and Entities");
        install.setImage(ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TransformSeed.png".replace(".png", "48.png"))); // NOI18N
        panelList.add(install);

        // The panel order is the step order: fetch, then terms, then install.
        WizardDescriptor.Panel[] panels = panelList.toArray(new WizardDescriptor.Panel[panelList.size()]);

        final WizardDescriptor ret = new WizardDescriptor(new ArrayWizardIterator(panels));
        ret.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        ret.putProperty("hubItem", hubSeed);
        ret.putProperty("allTransformSeeds", seeds);
        ret.putProperty("transformSeeds", selectedSeeds);
        ret.putProperty("removeMissing", Boolean.TRUE);
        // The first seed's name titles the wizard. An empty list leaves it null, so the title
        // reads "Install null".
        String displayName = seeds.isEmpty() ? null : seeds.get(0).getDisplayName();
        ret.setTitle("Install " + displayName); // NOI18N
        // {0} and {1} are left for WizardDescriptor to fill when it formats the title.
        ret.setTitleFormat(new MessageFormat(displayName + " - {0} ({1})")); // NOI18N
        WizardUtilities.updatePanels(panels);

        return ret;
    }
}
