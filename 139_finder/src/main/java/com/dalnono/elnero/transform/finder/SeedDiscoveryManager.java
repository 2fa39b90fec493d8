/*
 * Runs hub seed installs, hub seed removals and full transform refreshes one at a time behind a
 * shared lock. Each operation sends a property change event when it starts and another when it
 * ends. A refresh finds servers from the allowed enabled seeds, fetches their details and
 * transform listings, and applies them through the updater. Around that step it records which
 * transforms each hub seed offers, before and after. Transforms that are newly added and offered
 * by more than one hub seed are reported in a later notification, and clicking it opens a dialog.
 */
package com.dalnono.elnero.transform.finder;

import com.dalnono.elnero.archive.mtz.discover.DiscoveryMergingRules;
import com.dalnono.elnero.entity.manager.palette.PaletteSupport;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.TransformFinder;
import com.dalnono.elnero.transform.discovery.TransformServerDetail;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformServerReference;
import com.dalnono.elnero.transform.discovery.TransformUpdater;
import com.dalnono.elnero.transform.finder.wizard.DiscoveryWizard;
import com.dalnono.elnero.transform.finder.wizard.DuplicateTransformsInstalledPanel;
import com.dalnono.elnero.transform.finder.wizard.UpdateResultText;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ListTransformsCache;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.ProductRestrictions;
import com.dalnono.elnero.util.http.ServerCertificates;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.awt.NotificationDisplayer;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

public class SeedDiscoveryManager {
    private static final Logger LOG = Logger.getLogger(SeedDiscoveryManager.class.getName());
    /**
     * Fired with old value null and new value the hub seed when an install starts, and with the
     * values reversed when it ends, so a listener can tell start from end by which value is null.
     */
    public static final String PROP_INSTALLING_SEED = "installingHubSeed";
    public static final String PROP_UNINSTALLING_SEED = "uninstallingHubSeed";
    /**
     * Fired false to true when a refresh starts and true to false when it ends, including after a
     * failed refresh.
     */
    public static final String PROP_UPDATING = "updating";

    /**
     * Shared by install, uninstall and updateInstalled, so a call from another thread blocks until
     * the running operation finishes; install keeps holding it while its wizard dialog is open.
     */
    private final Object LOCK = new Object();

    private static SeedDiscoveryManager _default;

    private final PropertyChangeSupport _changeSupport;
    /**
     * Preference key for the time of the last refresh, stored as milliseconds since the epoch.
     */
    private static final String PREF_LAST_UPDATE = "elnero.seeds.update.date";

    /**
     * Uses an instance registered in the global Lookup if there is one, otherwise creates one; the
     * class-level synchronization makes concurrent first calls share a single instance. The public
     * constructor still allows other instances, each with its own lock and listeners.
     */
    public static synchronized SeedDiscoveryManager getDefault() {
        if (_default == null) {
            _default = (SeedDiscoveryManager) Lookup.getDefault().lookup(SeedDiscoveryManager.class);
            if (_default == null) {
                _default = new SeedDiscoveryManager();
            }
        }
        return _default;
    }

    public SeedDiscoveryManager() {
        _changeSupport = new PropertyChangeSupport(this);
    }

    public boolean install(HubSeedDescriptor hubSeed, TransformSeed seed) {
        // The wait cursor is shown before waiting on the lock, so the user sees feedback while
        // another operation holds it; it is hidden once the lock is taken, before the wizard
        // opens.
        WindowUtil.showWaitCursor();
        synchronized (LOCK) {
            _changeSupport.firePropertyChange(PROP_INSTALLING_SEED, null, hubSeed);

            WindowUtil.hideWaitCursor();
            try {
                // Drops cached transform lists so the wizard works from fresh server data rather
                // than from a list cached by an earlier run.
                ListTransformsCache.clear();
                WizardDescriptor wizard = DiscoveryWizard.install(hubSeed, seed);
                DialogDisplayer.getDefault().notify(wizard);
                // A missing property is read as null and treated as failure, the same as false.
                Boolean success = (Boolean)wizard.getProperty("success");
                // The palette is refreshed whatever the wizard outcome was.
                PaletteSupport.getPalette().refresh();
                if (success != null && success) {
                    // Only a successful install marks discovery as complete; a failed one leaves
                    // that setting unchanged.
                    DiscoverySettings.setDiscoveryComplete(true);
                    return true;
                }
                return false;
            }
            finally {
                // Runs on both return paths and on exceptions, so listeners that track the
                // installing seed are always cleared.
                _changeSupport.firePropertyChange(PROP_INSTALLING_SEED, hubSeed, null);
            }
        }
    }

    public void uninstall(HubSeedDescriptor hubSeed) {
        // The URL is read before the lock is taken and before any event fires.
        String url = hubSeed.getHubSeedUrl().getUrl();
        WindowUtil.showWaitCursor();
        synchronized (LOCK) {
            _changeSupport.firePropertyChange(PROP_UNINSTALLING_SEED, null, hubSeed);
            WindowUtil.hideWaitCursor();
            try {
                // Certificates stored for the seed URL are removed first, then the URL is removed
                // from the server registry, and finally the palette is rebuilt.
                ServerCertificates.getDefault().remove(url);
                TransformServerRegistry.getDefault().removeSeedUrl(url);
                PaletteSupport.getPalette().refresh();
            }
            finally {
                _changeSupport.firePropertyChange(PROP_UNINSTALLING_SEED, hubSeed, null);
            }
        }
    }

    public void updateInstalled() {
        synchronized (LOCK) {
            // The whole discovery runs on the calling thread while holding the lock, so install
            // and uninstall wait until it ends.
            long start = System.currentTimeMillis();
            LOG.info("Discovering Transforms - Start");
            _changeSupport.firePropertyChange(PROP_UPDATING, false, true);
            try {
                ListTransformsCache.clear();
                TransformSeedRepository seeds = TransformSeedRepository.getDefault();
                TransformSeed[] enabledSeeds = seeds.getEnabled();
                List<TransformSeed> seedList = new ArrayList<>(enabledSeeds.length);
                for (int i = 0; i < enabledSeeds.length; i++) {
                    TransformSeed enabledSeed = enabledSeeds[i];
                    // Seeds whose hub seed is not custom are always kept; a custom one is kept
                    // only if product restrictions allow its URL. For example, a custom seed with
                    // a URL that is not allowed is left out of discovery even when it is enabled.
                    if (!HubSeedRegistry.getDefault().getHubSeed(enabledSeed).isCustom() ||
                            ProductRestrictions.urlAllowed(enabledSeed.getUrl().toString())) {
                        seedList.add(enabledSeed);
                    }
                }
                // A null result means some stage found nothing; the updater is then skipped, but
                // the palette is still refreshed below.
                DiscoveryResult<TransformServerListing> result = getListings(seedList.toArray(new TransformSeed[seedList.size()]));
                if (result != null) {
                    TransformServerListing[] listings = result.getData();
                    TransformUpdater updater = TransformUpdater.getDefault();
                    // Servers missing from the new listings are removed before the remaining
                    // servers and their transforms are updated.
                    updater.removeMissing(listings);
                    updater.updateServers(listings);

                    // This snapshot is taken after the server list is updated but before the
                    // transforms are merged, so the difference from the second snapshot is what
                    // the merge added.
                    Map<HubSeedDescriptor, Set<TransformDescriptor>> oldTx = getHubTransforms();

                    updater.update(null, listings, DiscoveryMergingRules.getDefault());

                    String resultText = new UpdateResultText().get(listings);
                    LOG.info(resultText);

                    Map<HubSeedDescriptor, Set<TransformDescriptor>> newTx = getHubTransforms();
                    // Example: if transform T was newly added under hub A, and the registry lists
                    // T under hubs A and B, then the result maps A to {T} and B to {T}.
                    Map<TransformDescriptor, Set<HubSeedDescriptor>> newTransforms = getNewTransforms(oldTx, newTx);
                    Map<HubSeedDescriptor, Set<TransformDescriptor>> multiHubTransforms = getMultiHubTransforms(newTransforms);
                    if (!multiHubTransforms.isEmpty()) {
                        // Deferred to the event dispatch thread, so the notification is built
                        // outside the lock and off the discovery thread.
                        SwingUtilities.invokeLater(new DuplicateTxNotificationRunnable(multiHubTransforms));
                    }
                }
                PaletteSupport.getPalette().refresh();
            } catch (Exception ex) {
                // Any failure is logged and swallowed, so callers never see a failed refresh; the
                // finally block still runs.
                NormalException.logStackTrace(ex);
            } finally {
                LOG.log(Level.INFO, "Discovering Transforms - End ({0}ms).", System.currentTimeMillis() - start);
                // The last update date is recorded even when discovery failed or found nothing.
                updateLastUpdateDate();
                _changeSupport.firePropertyChange(PROP_UPDATING, true, false);
            }
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    public Date getLastUpdateDate() {
        // Long.MIN_VALUE marks that no refresh has ever been recorded, and is returned as null.
        long lastUpdate = getPrefs().getLong(PREF_LAST_UPDATE, Long.MIN_VALUE);
        return lastUpdate > Long.MIN_VALUE ? new Date(lastUpdate) : null;
    }

    private void updateLastUpdateDate() {
        getPrefs().putLong(PREF_LAST_UPDATE, new Date().getTime());
    }

    private Preferences getPrefs() {
        return NbPreferences.forModule(getClass());
    }

    /**
     * Each stage feeds the next: seeds give server references, references give details, and
     * details give listings. A null or empty result at any stage logs the stage and returns null.
     * A DiscoveryException from the finder propagates to the caller.
     */
    private DiscoveryResult<TransformServerListing> getListings(TransformSeed[] seeds) throws DiscoveryException {
        DiscoveryResult<TransformServerListing> listingResults = null;

        TransformFinder finder = TransformFinder.getDefault();
        DiscoveryResult<TransformServerReference> findResult = finder.findServers(seeds);
        if (findResult.getData() != null && findResult.getData().length != 0) {
            DiscoveryResult<TransformServerDetail> detailResult = finder.getDetails(findResult.getData());
            if (detailResult.getData() != null && detailResult.getData().length != 0) {
                listingResults = finder.listTransforms(detailResult.getData());
                // An empty listing is turned into null, so the caller needs only one check.
                if (listingResults.getData() == null || listingResults.getData().length == 0) {
                    LOG.info("No listings. ");
                    listingResults = null;
                }
            } else {
                LOG.info("No details. ");
            }
        } else {
            LOG.info("No servers. ");
        }
        return listingResults;
    }
    
    /**
     * Inverts the registry view: each definition in the Remote repository is added to the set of
     * every hub seed that offers it. A definition shared by two hubs appears in both sets, and a
     * hub with no definitions has no key.
     */
    private Map<HubSeedDescriptor, Set<TransformDescriptor>> getHubTransforms(){
        Map<HubSeedDescriptor, Set<TransformDescriptor>> transforms = new HashMap<>();
        Set<TransformDefinition> allDefs = TransformRepositoryRegistry.getDefault().getRepository("Remote").getAll();
        for (TransformDefinition def : allDefs) {
            List<HubSeedDescriptor> hubSeeds = HubSeedRegistry.getDefault().getHubSeeds(def);
            for (HubSeedDescriptor hubSeed : hubSeeds) {
                Set<TransformDescriptor> hubTx = transforms.get(hubSeed);
                if(hubTx == null){
                    hubTx = new HashSet<>();
                    transforms.put(hubSeed, hubTx);
                }
                hubTx.add(def);
            }
        }
        return transforms;
    }
    
    /**
     * For each hub seed in the new map, collects the transforms missing from that seed's old set,
     * keyed by transform, with the hubs where each one appeared. A hub absent from the old map
     * counts all its transforms as new; removed transforms are ignored. Example: old A={T1}, new
     * A={T1,T2} and B={T2} gives {T2:{A,B}}.
     */
    private Map<TransformDescriptor, Set<HubSeedDescriptor>> getNewTransforms(Map<HubSeedDescriptor, Set<TransformDescriptor>> oldTx, Map<HubSeedDescriptor, Set<TransformDescriptor>> newTx){
        Map<TransformDescriptor, Set<HubSeedDescriptor>> newTransforms = new HashMap<>();
        for (Map.Entry<HubSeedDescriptor, Set<TransformDescriptor>> newEntry : newTx.entrySet()) {
            HubSeedDescriptor newHubSeed = newEntry.getKey();
            Set<TransformDescriptor> newTxDefs = newEntry.getValue();
            Set<TransformDescriptor> oldTxDefs = oldTx.get(newHubSeed);
            if(oldTxDefs == null){
                oldTxDefs = Collections.emptySet();
            }
            for (TransformDescriptor newTxDef : newTxDefs) {
                if(!oldTxDefs.contains(newTxDef)){
                    Set<HubSeedDescriptor> addedIn = newTransforms.get(newTxDef);
                    if(addedIn == null){
                        addedIn = new HashSet<>();
                        newTransforms.put(newTxDef, addedIn);
                    }
                    addedIn.add(newHubSeed);
                }
            }
        }
        return newTransforms;
    }
    
    /**
     * Asks the registry again for every hub seed of each new transform, so a hub that already
     * offered it is listed too, not only the hubs where it appeared. Transforms with one hub are
     * dropped, and the result is inverted back to hub to transforms.
     */
    private Map<HubSeedDescriptor, Set<TransformDescriptor>> getMultiHubTransforms(Map<TransformDescriptor, Set<HubSeedDescriptor>> newTransforms){
        Map<HubSeedDescriptor, Set<TransformDescriptor>> multiHub = new HashMap<>();
        for (Map.Entry<TransformDescriptor, Set<HubSeedDescriptor>> entry : newTransforms.entrySet()) {
            TransformDescriptor def = entry.getKey();
            List<HubSeedDescriptor> allHubSeeds = HubSeedRegistry.getDefault().getHubSeeds(def);
            if(allHubSeeds.size() > 1){
                for (HubSeedDescriptor hubSeed : allHubSeeds) {
                    Set<TransformDescriptor> defs = multiHub.get(hubSeed);
                    if(defs == null){
                        defs = new HashSet<>();
                        multiHub.put(hubSeed, defs);
                    }
                    defs.add(def);
                }
            }
        }
        return multiHub;
    }
    
    /**
     * Shows a notification whose details text, when clicked, passes the duplicates map to the
     * listener.
     */
    private static class DuplicateTxNotificationRunnable implements Runnable{
        private final Map<HubSeedDescriptor, Set<TransformDescriptor>> _duplicates;

        public DuplicateTxNotificationRunnable(Map<HubSeedDescriptor, Set<TransformDescriptor>> duplicates) {
            _duplicates = duplicates;
        }

        @Override
        public void run() {
            String details = "Click for details.";
            // Loaded from the classpath by resource path.
            String imgPath = "com/dalnono/elnero/transform/finder/DiscoverTransforms.png";
            ImageIcon icon = ImageUtilities.loadImageIcon(imgPath, true);
            NotificationDisplayer.getDefault().notify("Duplicate Transforms Installed",
                icon, details, new DuplicateTxNotificationListener(_duplicates)); 
        }
    }

    /**
     * Opens a dialog listing the duplicate transforms under each hub seed that offers them.
     */
    static class DuplicateTxNotificationListener implements ActionListener{
        private final Map<HubSeedDescriptor, Set<TransformDescriptor>> _duplicates;

        public DuplicateTxNotificationListener(Map<HubSeedDescriptor, Set<TransformDescriptor>> duplicates) {
            _duplicates = duplicates;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            DuplicateTransformsInstalledPanel panel = new DuplicateTransformsInstalledPanel();
            panel.setDuplicateTransforms(_duplicates);
            // The preferred size of 400 by 300 sets how large the panel is asked to be inside the
            // dialog.
            panel.setPreferredSize(new Dimension(400, 300));
            DialogDescriptor dd = new DialogDescriptor( 
                    panel,
                    "Duplicate Transforms Installed");        
            DialogDisplayer.getDefault().notify(dd);
        }
    
    }
}
