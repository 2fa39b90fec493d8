/*
 * Runs the add and edit dialogs for custom transform seeds and writes the result into the default
 * HubSeedRegistry. Both public entry points go through addEditSeed, which shows an
 * EditDialogDescriptor driven by SeedAddEditController, using string property keys that the
 * controller reads and writes. Each OK press is checked by getError against URL syntax, duplicate
 * names and URLs in the registry, the icon and the license mode, and the dialog is shown again
 * until the input passes or the user leaves. On success, an edited seed is first removed from the
 * registry, then the same descriptor object is updated and added back.
 */
package com.dalnono.elnero.seeds.ui.hub.item.custom;

import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedIcon;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.swing.ImageIcon;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class CustomSeedHelper {

    public static void addSeed() {
        String title = "Add Transform Seed";
        HubSeedDescriptor seed = new HubSeedDescriptor();
        // A new seed gets a random default name such as "mytransforms4821", with a suffix from 0
        // to 9999; getError rejects it if it collides with an existing seed name.
        seed.setName("mytransforms" + new Random().nextInt(10000));
        seed.setDisplayName("My Transforms");
        
        List<HubSeedUrl> grantedHubSeedUrls = new ArrayList<>();
        // The placeholder entry with an empty URL lets addEditSeed treat a new seed like an
        // existing one, and it is later reused by setUrl instead of creating a second entry.
        grantedHubSeedUrls.add(new HubSeedUrl(""));
        seed.setGrantedHubSeedUrls(grantedHubSeedUrls);

        addEditSeed(seed, title, true);
    }

    public static void editSeed(HubSeedDescriptor seed) {
        String title = "Edit Transform Seed";
        addEditSeed(seed, title, false);
    }

    private static void addEditSeed(HubSeedDescriptor seed, String title, boolean isAdd) {
        String seedName = seed.getName();
        SeedAddEditController controller = new SeedAddEditController();
        EditDialogDescriptor dd = new EditDialogDescriptor(title, controller);
        dd.putProperty("name", seedName);
        dd.putProperty("displayname", seed.getDisplayName());

        // Only the first granted URL is shown and edited; on save the list is replaced by a single
        // entry, so any further URLs are dropped.
        HubSeedUrl hubSeedUrl = seed.getGrantedHubSeedUrls().isEmpty() ? null : seed.getGrantedHubSeedUrls().get(0);
        String oldSeedUrl = null;
        if (hubSeedUrl != null) {
            oldSeedUrl = hubSeedUrl.getUrl();
            dd.putProperty("seedurl", oldSeedUrl);
        }
        dd.putProperty("description", seed.getDescription());
        dd.putProperty("details", seed.getDetails());
        HubSeedIcon icon = seed.getIcon();
        if (icon != null) {
            dd.putProperty("iconurl", icon.getUrl());
        }

        boolean canceled = false;
        boolean valid;
        // The same descriptor is shown again after an error, so the user's entries stay in the
        // fields; any result other than OK, such as cancel or closing the window, sets canceled
        // and nothing is saved.
        do {
            valid = true;
            Object ret = DialogDisplayer.getDefault().notify(dd);
            if (ret == EditDialogDescriptor.OK_OPTION) {
                String error = getError(dd, seed);
                if (error != null) {
                    showError(title, error);
                    valid = false;
                }
            } else
                canceled = true;

        } while (!canceled && !valid);

        if (!canceled) {
            try {
                WindowUtil.showWaitCursor();
                String name = (String) dd.getProperty("name");
                String displayName = (String) dd.getProperty("displayname");
                String seedUrl = (String) dd.getProperty("seedurl");
                String iconUrl = (String) dd.getProperty("iconurl");
                String description = (String) dd.getProperty("description");
                String details = (String) dd.getProperty("details");

                HubSeedRegistry registry = HubSeedRegistry.getDefault();
                // Transforms are flagged for uninstall only when the identity changes: renaming
                // "mytransforms42" to "osint" or changing the URL gives true, while editing only
                // the display name or description gives false.
                boolean uninstallTransforms = !name.equals(seedName) || !seedUrl.equals(oldSeedUrl);
                // Removal happens before the fields change, so the registry sees the seed as it
                // was before the edit.
                if (!isAdd)
                    registry.removeSeed(seed, uninstallTransforms);

                seed.setCustom(true);
                // Custom seeds get the largest possible position value.
                seed.setPos(Integer.MAX_VALUE);
                seed.setName(name);
                seed.setDisplayName(displayName);

                // For a new seed this finds the empty placeholder from addSeed and sets its URL;
                // the branch that creates an entry runs only when the list is empty.
                hubSeedUrl = seed.getGrantedHubSeedUrls().isEmpty() ? null : seed.getGrantedHubSeedUrls().get(0);
                if (hubSeedUrl == null) {
                    hubSeedUrl = new HubSeedUrl(seedUrl);
                    
                } else {
                    hubSeedUrl.setUrl(seedUrl);
                }
                List<HubSeedUrl> grantedHubSeedUrls = new ArrayList<>();
                grantedHubSeedUrls.add(hubSeedUrl);
                seed.setGrantedHubSeedUrls(grantedHubSeedUrls);
                
                seed.setDescription(description);
                seed.setDetails(details);

                // An empty icon field leaves the seed's existing icon in place rather than
                // clearing it.
                if (!StringUtilities.isNullOrEmpty(iconUrl)) {
                    HubSeedIcon seedIcon = new HubSeedIcon();
                    seedIcon.setUrl(iconUrl);
                    seed.setIcon(seedIcon);
                }

                // The modified time is stored as epoch milliseconds.
                seed.setModified(new Date().getTime());
                registry.addSeed(seed);
            } finally {
                WindowUtil.hideWaitCursor();
            }
        }
    }

    /**
     * Returns the first validation message for the dialog's current values, or null when they
     * pass; the checks run in order, so only one message is shown per OK press. The wait cursor is
     * hidden in the finally block on every return path.
     */
    private static String getError(EditDialogDescriptor dd, HubSeedDescriptor oldSeed) {
        WindowUtil.showWaitCursor();
        try {
            String name = (String) dd.getProperty("name");
            String seedUrl = (String) dd.getProperty("seedurl");
            String iconUrl = (String) dd.getProperty("iconurl");

            if(!isValidUrl(seedUrl))
                return "The entered Seed URL is invalid.";

            // A match on the name or URL that equals oldSeed is accepted, so an edit that keeps
            // the seed's own name or URL does not conflict with itself.
            HubSeedDescriptor seed = HubSeedRegistry.getDefault().getSeeds(false).getSeedForName(name);
            if (seed != null && !seed.equals(oldSeed))
                return "The seed already exists as:\n\n" + seed.getDisplayName();

            seed = HubSeedRegistry.getDefault().getSeeds(false).getSeedForUrl(seedUrl);
            if (seed != null && !seed.equals(oldSeed))
                return "The following seed is already added with the specified Seed URL:\n\n" + seed.getDisplayName();

            if (!StringUtilities.isNullOrEmpty(iconUrl)) {
                if(!isValidUrl(iconUrl))
                    return "The entered Icon URL is invalid.";

                ImageIcon icon = ImageFactory.getDefault().getImageIcon(iconUrl, HubSeedIcon.SIZE, HubSeedIcon.SIZE);
                if(icon == null)
                    return "The entered Icon URL does not point to a valid icon.";
            }

            // In ID mode, the seed must pass both plan restrictions, internal items and the URL
            // domain; otherwise a single URL-allowed check against the license mode decides.
            LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
            if(licenseMode.isElneroIdMode()) {
                if(!ElneroIdProductRestrictions.allowInternalHubItem(licenseMode))
                    return "Internal seeds are not allowed on this Elnero Plan.";

                if(!ElneroIdProductRestrictions.internalUrlAllowed(licenseMode, seedUrl))
                    return "Seed URL is not from a domain allowed on this Elnero Plan.";
            } else {
                if(!LicenseFeatures.isUrlAllowed(licenseMode, seedUrl))
                    return "Only seeds from the elnero.com or dalnono.com (deprecated) domains may be added in the free version of Elnero.";
            }

            return null;
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }

    private static void showError(String title, String error) {
        NotifyDescriptor.Message nd = new NotifyDescriptor.Message(error, NotifyDescriptor.WARNING_MESSAGE);
        nd.setTitle(title);
        DialogDisplayer.getDefault().notify(nd);
    }

    /**
     * A string counts as valid when java.net.URL can parse it; this checks syntax only, and
     * nothing is fetched.
     */
    private static boolean isValidUrl(String url) {
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException ex) {
            return false;
        }
    }
}
