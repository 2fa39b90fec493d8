/*
 * Installs, uninstalls and refreshes hub seeds and the remote transforms found through them.
 * Install, uninstall and discovery run under one shared lock and fire paired property-change
 * events, so listeners can show a busy state while work runs. Discovery has three stages: find
 * servers from seeds, fetch their details, then list their transforms. The listings go to
 * TransformUpdater. The remote transforms of each hub seed are compared before and after the
 * update to spot new transforms that now belong to more than one hub seed, and the user is told
 * about them. After changes, the palette and the privacy-mode host white list are refreshed. The
 * seed lists are filtered by license and certificate rules and ordered by the hub seed browse
 * list. The time of the last discovery is kept in module preferences.
 */
package com.dalnono.elnero.transform.finder;

import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.discovery.DiscoveryMergingRules;
import com.dalnono.elnero.entity.manager.palette.PaletteSupport;
import com.dalnono.elnero.imgfactory.icons.IconExistInfo;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedInstaller;
import com.dalnono.elnero.seeds.api.HubSeedRequests;
import com.dalnono.elnero.seeds.api.HubSeedResources;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.TransformFinder;
import com.dalnono.elnero.transform.discovery.TransformServerDetail;
import com.dalnono.elnero.transform.discovery.TransformServerFinder;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformServerReference;
import com.dalnono.elnero.transform.discovery.TransformUpdater;
import com.dalnono.elnero.transform.finder.wizard.DiscoveryWizard;
import com.dalnono.elnero.transform.finder.wizard.DuplicateTransformsInstalledPanel;
import com.dalnono.elnero.transform.finder.wizard.UpdateFetchText;
import com.dalnono.elnero.transform.protocol.api.proxy.TransformsAuthHeaders;
import com.dalnono.elnero.transform.protocol.v2api.messaging.V2ListTransformsCache;
import com.dalnono.elnero.transform.protocol.v3.api.V3ListTransformsCache;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.privacymode.PrivacyModeStrategy;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.awt.NotificationDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * Singleton reached through getDefault. Monitors are reentrant, so uninstallAll can call uninstall
 * while it already holds LOCK without deadlocking.
 */
public class SeedDiscoveryManager extends HubSeedInstaller {

    /**
     * The start event is fired with old value null and new value the hub seed. The end event swaps
     * them back, so a non-null new value means work is in progress.
     */
    public static final String PROP_INSTALLING_SEED = "installingHubSeed"; //NOI18N
    public static final String PROP_UNINSTALLING_SEED = "uninstallingHubSeed"; //NOI18N
    /**
     * fire sends false to true when work starts, and update sends true to false when it ends. A
     * listener sees a busy period between the two.
     */
    public static final String PROP_UPDATING = "updating"; //NOI18N
    /**
     * Stores the epoch milliseconds of the end of the last discovery run that got past the
     * reachability check.
     */
    private static final String PREF_LAST_UPDATE = "elnero.seeds.update.date"; //NOI18N

    private static final Logger LOG = Logger.getLogger(SeedDiscoveryManager.class.getName());

    /**
     * Cached Lookup result. If the lookup returns null, this stays null and the next call looks it
     * up again.
     */
    private static SeedDiscoveryManager _default;
    /**
     * Per-instance monitor for install, uninstall, update and fire. It is separate from the class
     * monitor that getDefault synchronizes on.
     */
    private final Object LOCK = new Object();
    private final PropertyChangeSupport _changeSupport;
    /**
     * Guard against re-entry. A refreshHubWhiteList call made while another is in progress returns
     * without rebuilding the list.
     */
    private boolean busyRefreshingHubWhiteList = false;

    public SeedDiscoveryManager() {
        _changeSupport = new PropertyChangeSupport(this);
    }

    public static synchronized SeedDiscoveryManager getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(SeedDiscoveryManager.class);
        }
        
        return _default;
    }

    /**
     * Returns true only when the wizard stored Boolean.TRUE under "success". A wizard closed
     * without setting it leaves null, which counts as failure. The wait cursor is shown before
     * waiting for LOCK and hidden once it is held, so it covers time spent blocked behind another
     * operation.
     */
    public boolean install(HubSeedDescriptor hubSeed, List<TransformSeed> seeds) {
        WindowUtil.showWaitCursor();
        synchronized(LOCK) {
            _changeSupport.firePropertyChange(PROP_INSTALLING_SEED, null, hubSeed);
            WindowUtil.hideWaitCursor();
            try {
                // Clears the transform list caches so the wizard's discovery fetches fresh
                // listings instead of earlier responses.
                V2ListTransformsCache.clear();
                V3ListTransformsCache.clear();
                
                WizardDescriptor wizardDescriptor = DiscoveryWizard.install(hubSeed, seeds);
                // Shows the wizard. The success property is read on the next line, after it has
                // closed.
                DialogDisplayer.getDefault().notify(wizardDescriptor);
                Boolean success = (Boolean) wizardDescriptor.getProperty("success");
                // The palette is refreshed whatever the outcome, because a cancelled wizard may
                // already have installed some transforms.
                PaletteSupport.createPalette().refresh();
                if(success != null && success) {
                    DiscoverySettings.setDiscoveryComplete(true);
                    refreshHubWhiteList();
                    HubSeedRequests.sendInstalled(hubSeed);
                    return true;
                }
                return false;
            }
            finally{
                // In finally, so the end event fires on success, on failure and on exceptions.
                // Listeners never stay stuck in the installing state.
                _changeSupport.firePropertyChange(PROP_INSTALLING_SEED, hubSeed, null);
            }
        }
    }

    /**
     * Runs the full removal once for each granted URL, with its own start and end events. For a
     * seed with two URLs, icons and resources are removed twice, and sendUninstalled is also
     * called twice. A seed with no granted URLs fires no events and removes nothing.
     */
    public void uninstall(HubSeedDescriptor hubSeed){
        List<HubSeedUrl> seedUrls = hubSeed.getGrantedHubSeedUrls();
        WindowUtil.showWaitCursor();
        synchronized(LOCK) {
            for(HubSeedUrl hubSeedUrl : seedUrls) {
                _changeSupport.firePropertyChange(PROP_UNINSTALLING_SEED, null, hubSeed);
                WindowUtil.hideWaitCursor();
                try {
                    TransformServerRegistry serverRegistry = TransformServerRegistry.getDefault();
                    String seedUrl = hubSeedUrl.getUrl();
                    // Detaches this seed URL from the server registry before the icons and
                    // resources that came from it are cleaned up.
                    serverRegistry.removeSeedUrl(seedUrl);
                    removeIcons(hubSeed);
                    
                    HubSeedResources.getAll().forEach(resources -> resources.uninstall(hubSeed));
                    
                    // The palette is refreshed only when the caller is on the Swing event thread.
                    // Callers on other threads leave the palette as it is.
                    if(SwingUtilities.isEventDispatchThread()){
                        PaletteSupport.createPalette().refresh();
                    }
                    refreshHubWhiteList();
                    HubSeedRequests.sendUninstalled(hubSeed);
                }
                finally{
                    _changeSupport.firePropertyChange(PROP_UNINSTALLING_SEED, hubSeed, null);
                }
            }
        }
    }
    
    public void uninstallAll(){
        uninstallAll(false);
    }

    public void uninstallPublicOnly() {
        uninstallAll(true);
    }
    
    /**
     * Builds the full removal list first, from a copy of the registry's seeds, so the registry
     * list is not changed while it is being iterated. A seed qualifies only if it has granted URLs
     * and is installed. With publicOnly set, custom seeds are also kept out.
     */
    private void uninstallAll(boolean publicOnly){
        WindowUtil.showWaitCursor();
        synchronized(LOCK) {
            try {
                List<HubSeedDescriptor> toRemove;
                HubSeedRegistry registry = HubSeedRegistry.getDefault();
                List<HubSeedDescriptor> seeds = new ArrayList<>(registry.getSeeds(false).getSeeds());
                toRemove = new ArrayList<>();
                for(HubSeedDescriptor seed : seeds) {
                    if (!seed.getGrantedHubSeedUrls().isEmpty()) {
                        if (HubSeedSettings.getDefault().isInstalled(seed)
                                && (!publicOnly || !seed.isCustom())) {
                            toRemove.add(seed);
                        }
                    }
                }
                for(HubSeedDescriptor seed : toRemove) {
                    // Each seed is uninstalled and marked not installed on its own. A failure is
                    // printed and the loop goes on to the next seed.
                    try {
                        uninstall(seed);
                        HubSeedSettings.getDefault().setInstalled(seed, false);
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
                // Removes every seed on the list from the registry in one call, including any
                // whose uninstall threw in the loop above.
                HubSeedRegistry.getDefault().removeSeeds(toRemove, true);
            } finally {
                // Hides the wait cursor even when the registry calls throw.
                WindowUtil.hideWaitCursor();
            }
        }
    }
    
    /**
     * Wraps the given array in a supplier, so update reads it only after the lock is held and the
     * license check has passed.
     */
    public void updateInstalled(final TransformSeed[] transformSeeds){
        update(() -> {
            return transformSeeds;
        });
    }
    
    /**
     * Filters the ordered enabled seeds by license. In Elnero ID mode, a seed is dropped only when
     * its hub seed is custom, the license looks free, and its URL is not an allowed internal URL.
     * The inner test repeats internalUrlAllowed, which the outer test has just found false, so
     * such seeds stay rejected. In other modes, seeds of non-custom hub seeds always pass, and
     * custom ones pass only if LicenseFeatures allows their URL. Example: a custom seed under a
     * free Elnero ID license with a disallowed URL leaves allowSeeds false.
     */
    public TransformSeed[] getAllowedTransformSeeds() {
        TransformSeedRepository repo = TransformSeedRepository.getDefault();
        TransformSeed[] seeds = getOrderedEnabledTransformSeeds(repo);
        List<TransformSeed> allowedSeeds = new ArrayList<>(seeds.length);

        for (TransformSeed seed : seeds) {
            HubSeedDescriptor hubSeed = HubSeedRegistry.getDefault().getHubSeed(seed);
            LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
            boolean allowSeeds = false;

            if (licenseMode.isElneroIdMode()) {
                if (hubSeed.isCustom() && ElneroIdProductRestrictions.isProbablyFree(licenseMode)
                        && !ElneroIdProductRestrictions.internalUrlAllowed(licenseMode, seed.getUrl().toString())) {
                    if (hubSeed.isCustom() && ElneroIdProductRestrictions.allowInternalHubItem(licenseMode) &&
                            ElneroIdProductRestrictions.internalUrlAllowed(licenseMode, seed.getUrl().toString())) {
                        allowSeeds = true;
                    }
                } else {
                    allowSeeds = true;
                }
            } else {
                allowSeeds = !hubSeed.isCustom()
                        || LicenseFeatures.isUrlAllowed(licenseMode, seed.getUrl().toString());
            }

            if (allowSeeds) {
                allowedSeeds.add(seed);
            }
        }
        return allowedSeeds.toArray(new TransformSeed[allowedSeeds.size()]);
    }

    /**
     * Order enabled seeds by their browse-list order from HubSeedRegistry.
     * Orphaned seeds (no matching HubSeedDescriptor) appended at end.
     */
    private TransformSeed[] getOrderedEnabledTransformSeeds(TransformSeedRepository repo) {
        // Groups enabled seeds by their lowercased URL text. LinkedHashMap keeps the repository
        // order, which is the order the unmatched leftovers are appended in at the end.
        Map<String, List<TransformSeed>> remaining = new LinkedHashMap<>();
        for (TransformSeed seed : repo.getEnabled()) {
            remaining.computeIfAbsent(seed.getUrl().toString().toLowerCase(), k -> new ArrayList<>())
                     .add(seed);
        }

        List<TransformSeed> orderedSeeds = new ArrayList<>(remaining.size());
        for (HubSeedDescriptor hubSeed : HubSeedRegistry.getDefault().getSeeds(false).getSeeds()) {
            if (hubSeed == null) {
                continue;
            }
            for (HubSeedUrl hubSeedUrl : hubSeed.getGrantedHubSeedUrls()) {
                String hubUrl = hubSeedUrl != null ? hubSeedUrl.getUrl() : null;
                if (hubUrl == null || hubUrl.isEmpty()) {
                    continue;
                }
                // Hub URLs go through FastURL before lowercasing, so they match the format of the
                // seed URL keys. Removing the entry means a seed listed by two hub seeds appears
                // only once, at the first hub seed. Example: registry order A, B and enabled seeds
                // from B, one orphan and A give the result A, B, orphan.
                List<TransformSeed> seeds = remaining.remove(new FastURL(hubUrl).toString().toLowerCase());
                if (seeds != null) {
                    orderedSeeds.addAll(seeds);
                }
            }
        }
        for (List<TransformSeed> leftovers : remaining.values()) {
            orderedSeeds.addAll(leftovers);
        }
        return orderedSeeds.toArray(new TransformSeed[orderedSeeds.size()]);
    }
    
    /**
     * Keeps a seed when CertificateUtils.mustShowWizard returns true for its URL and auth headers.
     * A RuntimeException while getting headers or checking drops that seed with a warning. The
     * proxy check runs after each seed whatever that seed's outcome, so the seed that first sees a
     * proxy is still checked itself. LinkedList keeps the allowed order.
     */
    public TransformSeed[] getCertAllowedTransformSeeds(boolean overrideBackoff){
        List<TransformSeed> certAllowedSeeds = new LinkedList<>();
        
        TransformSeed[] allowedSeeds = getAllowedTransformSeeds();
        boolean stateAlreadyChosen = false;

        for (TransformSeed seed : allowedSeeds) {
            String seedUrl = seed.getUrl().toString();
            try {
                TransformsAuthHeaders authHeaders = TransformsAuthHeaders.getAuthHeaders(seedUrl);
                if (stateAlreadyChosen || CertificateUtils.mustShowWizard(seedUrl, overrideBackoff, true, false,
                        authHeaders.getAccessToken(), authHeaders.getAdditionalAuthHeaders())) {
                    certAllowedSeeds.add(seed);
                }
            } catch (RuntimeException ex) {
                LOG.log(Level.WARNING, "Can't fetch certificate for hub seed.", ex);
            }
            
            // once a proxy is in use, the remaining seeds are accepted without checking their certificates
            if (!stateAlreadyChosen && CertificateUtils.isProxyUsed()) {
                stateAlreadyChosen = true;
            }
        }
        return certAllowedSeeds.toArray(new TransformSeed[certAllowedSeeds.size()]);
    }
    
    /**
     * The registry is read inside the supplier, so the seed list is taken only once update holds
     * LOCK.
     */
    public void updateInstalledSeed(final HubSeedDescriptor hubSeed){
        update(() -> {
            List<TransformSeed> seeds = HubSeedRegistry.getDefault().getTransformSeeds(hubSeed);
            return seeds.stream().toArray(TransformSeed[]::new);
        });
    }
    
    /**
     * Fires only the start event. The matching true-to-false event comes from the end of update,
     * or from its early return.
     */
    public void fire() {
        synchronized(LOCK) {
            _changeSupport.firePropertyChange(PROP_UPDATING, false, true);
        }
    }
    
    /**
     * Runs one discovery pass under LOCK. The supplier is called only after the reachability check
     * passes. Any exception after that is logged, and the finally block still writes the
     * last-update date and fires the end event.
     */
    private void update(Supplier<TransformSeed[]> seeds){
        synchronized(LOCK) {
            long time = System.currentTimeMillis();
            LOG.info("Discovering Transforms - Start");
            
            LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
            boolean elneroIdOnlineActivated = licenseMode.isElneroIdMode() && !licenseMode.isElneroIdOffline();
            
            // Discovery is skipped when the license mode needs the Elnero ID endpoint and that
            // endpoint cannot be reached. The updating=false event is still fired so listeners
            // leave the busy state. The last-update date is not written in this case.
            if ((elneroIdOnlineActivated || licenseMode.isFreeOnlineMode()) && !LicenseManager.isElneroIdReachable()) {
                LOG.info("Elnero ID endpoint not reachable: skipping transform discovery");
                _changeSupport.firePropertyChange(PROP_UPDATING, true, false);
                return;
            }
            
            try{
                // Clears cached list responses so every server is asked again during this pass.
                V2ListTransformsCache.clear();
                V3ListTransformsCache.clear();
                
                DiscoveryResults results = getListings(seeds.get());
                // getListings returns null when servers, details or listings come back empty. In
                // that case no update is applied, but the palette is still refreshed below.
                if (results != null && results.getServers() != null && results.getListings() != null) {
                    TransformServerListing[] data = results.getListings().getData();

                    TransformUpdater updater = TransformUpdater.getDefault();
                    // Transforms missing from the new listings are removed before the listed
                    // servers are updated.
                    updater.removeMissing(data);
                    updater.updateServers(data);

                    Exception[] errors = results.getServers().getErrors();
                    // Missing servers are pruned only when the server search reported no errors. A
                    // failed lookup then cannot make a still-existing server count as gone.
                    if (errors == null || errors.length == 0) {
                        updater.removeMissingServers(results.getServers().getData());
                    }

                    // Snapshot of the remote transforms of each hub seed, taken just before the
                    // merge. It is compared with a second snapshot taken after, to find what this
                    // pass added.
                    Map<HubSeedDescriptor, Set<TransformDescriptor>> transformsBefore = getHubTransforms(false);
                    updater.update(null, data, DiscoveryMergingRules.getDefault());

                    // Log the update summary using UpdateFetchText
                    UpdateFetchText urt = new UpdateFetchText();
                    LOG.info(urt.get(data));

                    Map<HubSeedDescriptor, Set<TransformDescriptor>> transformsAfter = getHubTransforms(false);
                    Map<TransformDescriptor, Set<HubSeedDescriptor>> newTransforms = getNewTransforms(transformsBefore, transformsAfter);
                    Map<HubSeedDescriptor, Set<TransformDescriptor>> duplicates = getMultiHubTransforms(newTransforms);

                    if(!duplicates.isEmpty()){
                        // The notification is queued on the Swing event thread and runs after this
                        // method, so it is shown after LOCK is released.
                        SwingUtilities.invokeLater(new DuplicateTxNotificationRunnable(duplicates));
                    }

                    refreshHubWhiteList();
                }
                PaletteSupport.createPalette().refresh();
            }
            catch (Exception ex) {
                NormalException.logStackTrace(ex);
            } 
            finally {
                LOG.log(Level.INFO, "Discovering Transforms - End ({0}ms).",
                        (System.currentTimeMillis() - time));
                // Also runs after exceptions in discovery. Only the unreachable-endpoint return
                // above skips it.
                updateLastUpdateDate();
                _changeSupport.firePropertyChange(PROP_UPDATING, true, false);
            }
        }
    }

    /**
     * Refresh the privacy mode white list with hosts from installed hub seed servers.
     */
    public void refreshHubWhiteList(){
        // Rebuilds the white list from the hosts of servers whose seed URLs include a granted URL
        // of a hub seed that has remote transforms. Hub seeds with no remote transforms add no
        // hosts. Host names are lowercased and kept once each. A malformed server URL is skipped
        // without stopping the rest.
        if (!busyRefreshingHubWhiteList) {
            busyRefreshingHubWhiteList = true;
            List<String> hubWhiteList = new ArrayList<>();
            Collection<TransformServerInfo> serverInfos = TransformServerRegistry.getDefault().getAll();
            for (HubSeedDescriptor hsd : getHubTransforms(false).keySet()) {
                if (hsd != null) {
                    for (HubSeedUrl url : hsd.getGrantedHubSeedUrls()) {
                        if (url != null) {
                            try {
                                List<TransformServerInfo> installedServers = getInstalledServers(serverInfos, url.getUrl());
                                for (TransformServerInfo serverInfo : installedServers) {
                                    String hostname = serverInfo.getUrl().getURL().getHost().toLowerCase();
                                    if (!hubWhiteList.contains(hostname)) {
                                        hubWhiteList.add(hostname);
                                    }
                                }
                            } catch (MalformedURLException ex) {
                                // ignore
                            }
                        }
                    }
                }
            }

            // Hands the whole list over at once, replacing the privacy-mode white list with hosts
            // built from the current registry state.
            PrivacyModeStrategy.refreshWhiteList(hubWhiteList);
            busyRefreshingHubWhiteList = false;
        }
    }


    public void addPropertyChangeListener(PropertyChangeListener listener){
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener){
        _changeSupport.removePropertyChangeListener(listener);
    }

    public Date getLastUpdateDate() {
        // Long.MIN_VALUE marks a key that was never written. It maps to null, meaning discovery
        // has not completed yet.
        long date = getPrefs().getLong(PREF_LAST_UPDATE, Long.MIN_VALUE);
        return date > Long.MIN_VALUE ? new Date(date) : null;
    }

    private void updateLastUpdateDate(){
        getPrefs().putLong(PREF_LAST_UPDATE, new Date().getTime());
    }

    /**
     * Matches by exact, case-sensitive string equality between a server's seed URLs and the given
     * URL. This is unlike the lowercased matching used for ordering.
     */
    private List<TransformServerInfo> getInstalledServers(Collection<TransformServerInfo> serverInfos,
                                                          String seedUrl) {
        List<TransformServerInfo> servers = new ArrayList<>();
        for (TransformServerInfo server : serverInfos) {
            if (server.getSeedUrls().contains(seedUrl)) {
                servers.add(server);
            }
        }
        return servers;
    }

    private Preferences getPrefs() {
        return NbPreferences.forModule(getClass());
    }

    /**
     * Each stage runs only if the one before produced data. The first empty stage is logged and
     * ends the chain with null. Exceptions from the finders pass to the caller. The details stage
     * is used only to get the listings and is not kept in the result.
     */
    private DiscoveryResults getListings(TransformSeed[] seeds) throws DiscoveryException {
        DiscoveryResult<TransformServerReference> references = null;
        DiscoveryResult<TransformServerDetail> details = null;
        DiscoveryResult<TransformServerListing> listings = null;

        TransformServerFinder serverFinder = TransformServerFinder.getDefault();
        TransformFinder transformFinder = TransformFinder.getDefault();

        references = serverFinder.findServers(seeds);
        if (references.getData() != null && references.getData().length != 0) {
            details = serverFinder.getDetails(references.getData());
            if (details.getData() != null && details.getData().length != 0) {
                listings = transformFinder.listTransforms(details.getData());
                if (listings.getData() == null || listings.getData().length == 0) {
                    LOG.info("No listings. ");
                    listings = null;
                }
            } else {
                LOG.info("No details. ");
            }
        } else {
            LOG.info("No servers. ");
        }

        return (listings == null) ? null : new DiscoveryResults(references, listings);
    }

    /**
     * Maps each hub seed to the remote transforms associated with it. With allHubItems true, every
     * transform is filed under every registered hub seed. With false, it is filed only under the
     * hub seeds the registry links to it. Hub seeds with no transforms never become keys.
     */
    private Map<HubSeedDescriptor, Set<TransformDescriptor>> getHubTransforms(boolean allHubItems) {
        Map<HubSeedDescriptor, Set<TransformDescriptor>> hubTransforms = new HashMap<>();

        TransformRepository repository = TransformRepositoryRegistry.getDefault().getRepository("Remote");
        for(TransformDefinition transform : repository.getAll()) {
            List<HubSeedDescriptor> hubSeeds;
            if (allHubItems) {
                hubSeeds = HubSeedRegistry.getDefault().getSeeds(false).getSeeds();
            } else {
                hubSeeds = HubSeedRegistry.getDefault().getHubSeeds(transform);
            }

            for(HubSeedDescriptor hubSeed : hubSeeds) {
                Set<TransformDescriptor> transforms = hubTransforms.get(hubSeed);
                if(transforms == null) {
                    transforms = new HashSet<>();
                    hubTransforms.put(hubSeed, transforms);
                }
                transforms.add(transform);
            }
        }
        return hubTransforms;
    }

    /**
     * For each hub seed, collects the transforms present after the update but not before, and
     * inverts the result to transform to hub seeds. Example: before A:{t1}, after A:{t1,t2} and
     * B:{t2} give t2 mapped to {A,B}. A hub seed missing from the before map has all of its
     * transforms counted as new.
     */
    private Map<TransformDescriptor, Set<HubSeedDescriptor>> getNewTransforms(
            Map<HubSeedDescriptor, Set<TransformDescriptor>> transformsBefore,
            Map<HubSeedDescriptor, Set<TransformDescriptor>> transformsAfter) {

        Map<TransformDescriptor, Set<HubSeedDescriptor>> newTx = new HashMap<>();

        for(Map.Entry<HubSeedDescriptor, Set<TransformDescriptor>> entry : transformsAfter.entrySet()) {
            HubSeedDescriptor hubSeed = entry.getKey();
            Set<TransformDescriptor> newTransforms = entry.getValue();
            Set<TransformDescriptor> oldTransforms = transformsBefore.get(hubSeed);

            if(oldTransforms == null) {
                oldTransforms = Collections.emptySet();
            }

            for(TransformDescriptor newTransform : newTransforms) {
                if(!oldTransforms.contains(newTransform)) {
                    // TransformDescriptor is new in this Hub Seed, add it.
                    Set<HubSeedDescriptor> hubSeeds = newTx.get(newTransform);
                    if(hubSeeds == null) {
                        hubSeeds = new HashSet<>();
                        newTx.put(newTransform, hubSeeds);
                    }
                    hubSeeds.add(hubSeed);
                }
            }
        }

        return newTx;
    }

    /**
     * Keeps only the new transforms that the registry now links to more than one hub seed, and
     * files each under all of those hub seeds. The current registry is used, not the hub seeds in
     * the input. Example: t2 is new only in A but was already in B, so it is listed under both A
     * and B.
     */
    private Map<HubSeedDescriptor, Set<TransformDescriptor>> getMultiHubTransforms(
            Map<TransformDescriptor, Set<HubSeedDescriptor>> newTransforms) {

        Map<HubSeedDescriptor, Set<TransformDescriptor>> multiHubTx = new HashMap<>();

        for(Map.Entry<TransformDescriptor, Set<HubSeedDescriptor>> entry : newTransforms.entrySet()) {
            TransformDescriptor transform = entry.getKey();
            List<HubSeedDescriptor> hubSeeds = HubSeedRegistry.getDefault().getHubSeeds(transform);

            if(hubSeeds.size() > 1) {
                for(HubSeedDescriptor hubSeed : hubSeeds) {
                    Set<TransformDescriptor> transforms = multiHubTx.get(hubSeed);
                    if(transforms == null) {
                        transforms = new HashSet<>();
                        multiHubTx.put(hubSeed, transforms);
                    }
                    transforms.add(transform);
                }
            }
        }

        return multiHubTx;
    }

    /**
     * Removes this hub seed's name from every non-built-in icon that carries it, and notes the
     * categories of the icons it touched. Only those categories are then deleted, and only if they
     * now hold no icons. Each IOException is printed, and the loop goes on.
     */
    private void removeIcons(HubSeedDescriptor hubSeed){
        IconExistInfo iconExistInfo = new IconExistInfo();

        String hubItemName = hubSeed.getName();
        IconRegistry iconRegistry = IconRegistry.getDefault();
        List<RegistryIcon> icons = iconRegistry.getIcons();
        Set<String> categories = new HashSet<>();
        for(RegistryIcon icon : icons) {
            Set<String> iconHubItems = icon.getHubItems();
            if(iconHubItems.contains(hubItemName) && !iconExistInfo.isBuiltIn(icon)) {
                categories.add(icon.getCategory());
                try {
                    iconRegistry.removeHubItem(icon, hubItemName);
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }

        for(String category : categories) {
            if(iconRegistry.getIcons(category).isEmpty()) {
                try {
                    iconRegistry.removeCategory(category);
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    /**
     * Pairs the server references, whose errors decide whether missing servers are pruned, with
     * the transform listings that drive the update.
     */
    private static class DiscoveryResults {
        private final DiscoveryResult<TransformServerReference> _servers;
        private final DiscoveryResult<TransformServerListing> _listings;

        public DiscoveryResults(DiscoveryResult<TransformServerReference> servers, DiscoveryResult<TransformServerListing> listings) {
            _servers = servers;
            _listings = listings;
        }

        public DiscoveryResult<TransformServerReference> getServers() {
            return _servers;
        }

        public DiscoveryResult<TransformServerListing> getListings() {
            return _listings;
        }
    }

    /**
     * Runs on the Swing event thread, queued by update. It shows a balloon notification whose
     * click opens the duplicates dialog.
     */
    private static class DuplicateTxNotificationRunnable implements Runnable {
        private final Map<HubSeedDescriptor, Set<TransformDescriptor>> _duplicates;

        public DuplicateTxNotificationRunnable(Map<HubSeedDescriptor, Set<TransformDescriptor>> duplicates) {
            _duplicates = duplicates;
        }

        @Override
        public void run() {
            String msg = "Click for details.";
            ImageIcon icon = ImageUtilities.loadImageIcon(
                    "com/dalnono/elnero/transform/finder/DiscoverTransforms.png", true);
            NotificationDisplayer displayer = NotificationDisplayer.getDefault();
            DuplicateTxNotificationListener listener = new DuplicateTxNotificationListener(_duplicates);
            displayer.notify("Duplicate Transforms Installed", icon, msg, listener);
        }
    }

    /**
     * Holds the duplicate map until the user clicks the notification.
     */
    static class DuplicateTxNotificationListener implements ActionListener {
        private final Map<HubSeedDescriptor, Set<TransformDescriptor>> _duplicates;

        public DuplicateTxNotificationListener(Map<HubSeedDescriptor, Set<TransformDescriptor>> duplicates) {
            _duplicates = duplicates;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Builds the panel from the map of hub seeds to duplicated transforms. It is shown at
            // a fixed preferred size of 400 by 300.
            DuplicateTransformsInstalledPanel panel = new DuplicateTransformsInstalledPanel();
            panel.setDuplicateTransforms(_duplicates);
            panel.setPreferredSize(new Dimension(400, 300));
            DialogDisplayer.getDefault().notify(new DialogDescriptor(panel, "Duplicate Transforms Installed"));
        }
    }

}
