/*
 * Implements the seed-selection step of the wizard on top of ValidatingController, with
 * ChooseSeedsControl as its page. readSettings fills the page from the hub seed registry, the
 * license mode and earlier wizard properties. getFirstError blocks the step while the local seed
 * is checked without a parseable URL. storeSettings turns the choices into TransformSeed arrays
 * and local-seed properties on the WizardDescriptor, removing and registering a custom local hub
 * seed in HubSeedRegistry along the way. readSettings reads back the localSeedEnabled and
 * localSeedUrl it writes, and the next storeSettings reads back localHubSeed, so revisiting the
 * step restores the earlier choice and replaces it.
 */
package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.finder.analytics.InstallHubItemEvent;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class ChooseSeedsController extends ValidatingController<ChooseSeedsControl> {
    
    private static final String ERROR_LOCAL_SERVER_URL = "Please enter a valid URL for the local Elnero server";

    public ChooseSeedsController() {
        setName("Select Data Sources");
        setDescription("Choose your desired use cases to install the corresponding Data Sources. "
                     + "Transforms can be managed later from the Elnero Data Hub.");
        setImage(ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TransformSeed.png".replace(".png", "48.png")));
    }
    
    @Override
    protected ChooseSeedsControl createComponent() {
        ChooseSeedsControl control = new ChooseSeedsControl();
        // Registers the controller's listener so that page edits reach it.
        control.addChangeListener(changeListener());
        return control;
    }
    
    @Override
    protected String getFirstError(ChooseSeedsControl component) {
        // Only checks while the local seed is checked; otherwise any text in the field is ignored.
        if (component.isLocalSeedEnabled()) {
            String url = component.getLocalSeedUrl();
            if (StringUtilities.isNullOrEmpty(url)) {
                return ERROR_LOCAL_SERVER_URL;
            }

            try {
                new URL(url).toString();
            } catch (Exception ex) {
                return ERROR_LOCAL_SERVER_URL;
            }
        }

        // null here means no error was found.
        return null;
    }
    
    @Override
    protected void readSettings(WizardDescriptor settings) {
        HubSeeds seeds = HubSeedRegistry.getDefault().getSeeds(false);
        List<HubSeedDescriptor> preInstallSeeds = SeedUtils.getPreInstallSeeds(seeds);
        // Runs before the discovery check below because setPublicSeeds clears the seed area and
        // would otherwise replace the warning.
        component().setPublicSeeds(preInstallSeeds);
        
        LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
        // Counts as offline only when both hold, and that selects the info-style warning.
        boolean elneroIdOffline = licenseMode.isElneroIdMode() && licenseMode.isElneroIdOffline();
        
        if (seeds.getSeeds().isEmpty()) {
            component().setSeedDiscoveryFailed(elneroIdOffline);
        }

        boolean freeOnline = Boolean.TRUE.equals(settings.getProperty("licensing.online")); // NOI18N
        // && binds tighter than ||, so this is true for a free online license, or for Elnero ID
        // mode whose restrictions disallow internal hub items.
        boolean preventLocalSeedInstallation = freeOnline 
                 || licenseMode.isElneroIdMode() && !ElneroIdProductRestrictions.allowInternalHubItem(licenseMode);
        if (preventLocalSeedInstallation) {
            component().adjustViewForFreeUser(preventLocalSeedInstallation);
        } else {
            String localSeedUrl = (String)settings.getProperty("localSeedUrl"); // NOI18N
            Boolean isLocalSeedEnabled = (Boolean)settings.getProperty("localSeedEnabled"); // NOI18N
            // The property is absent on a first visit, so it defaults to unchecked.
            if (isLocalSeedEnabled == null) {
                isLocalSeedEnabled = Boolean.FALSE;
            }

            component().setLocalSeedEnabled(isLocalSeedEnabled);
            component().setLocalSeedUrl(localSeedUrl);
        }
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        Map<HubSeedDescriptor, Boolean> publicSeedSelection = component().getPublicSeedSelection();
        boolean isLocalSeedEnabled = component().isLocalSeedEnabled();
        String localSeedUrl = component().getLocalSeedUrl();
        // The descriptor created by an earlier storeSettings in this wizard, or null the first
        // time.
        HubSeedDescriptor localHubSeed = (HubSeedDescriptor)settings.getProperty("localHubSeed"); // NOI18N
        
        List<TransformSeed> selectedSeedsList = new ArrayList<>();
        // Iteration follows HashMap order, so the transform seeds do not come out in display
        // order.
        for (Map.Entry<HubSeedDescriptor, Boolean> entry : publicSeedSelection.entrySet()) {
            HubSeedDescriptor key = entry.getKey();
            Boolean value = entry.getValue();
            // Values come from isSelected, so unboxing never meets null.
            if (value) {
                InstallHubItemEvent.send(InstallHubItemEvent.Trigger.WIZARD, key);
                
                for (TransformSeed transformSeed : HubSeedRegistry.getDefault().getTransformSeeds(key)) {
                    selectedSeedsList.add(transformSeed);
                }
            }
        }
        
        if (localHubSeed != null) {
            // Removing the earlier local descriptor first means that going back and storing again
            // leaves no second copy in the registry, and unchecking the local seed takes it out.
            HubSeedRegistry.getDefault().removeSeed(localHubSeed, true);
        }
        
        TransformSeed localSeed = null;
        // Also requires a non-empty URL, matching the check in getFirstError.
        if (isLocalSeedEnabled && !StringUtilities.isNullOrEmpty(localSeedUrl)) {
            localHubSeed = new HubSeedDescriptor();
            localHubSeed.setName("localservertransforms");
            localHubSeed.setDisplayName("Local Server Transforms");
            List<HubSeedUrl> grantedHubSeedUrls = new ArrayList<>();
            grantedHubSeedUrls.add(new HubSeedUrl(localSeedUrl));
            localHubSeed.setGrantedHubSeedUrls(grantedHubSeedUrls);
            localHubSeed.setCustom(true);
            HubSeedRegistry.getDefault().addSeed(localHubSeed);

            localSeed = HubSeedRegistry.getDefault().getTransformSeed(localHubSeed);
            selectedSeedsList.add(localSeed);
        }
        
        TransformSeed[] seeds = selectedSeedsList.stream().toArray(TransformSeed[]::new);
        // The same array is stored under both keys.
        settings.putProperty("allTransformSeeds", seeds);
        settings.putProperty("transformSeeds", seeds);

        settings.putProperty("localSeedEnabled", isLocalSeedEnabled); // NOI18N
        settings.putProperty("localSeedUrl", localSeedUrl); // NOI18N
        // localSeed stays null when the local seed is not used.
        settings.putProperty("localSeed", localSeed); // NOI18N
        settings.putProperty("localHubSeed", localHubSeed); // NOI18N
    }

    
}
