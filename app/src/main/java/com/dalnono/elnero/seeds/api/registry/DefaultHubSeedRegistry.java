/*
 * Keeps the list of hub seeds. On a refresh it asks the hub provider for the current seeds, reads
 * the locally stored .hub files, merges the two and rewrites every local file from the merged
 * list. While merging it also updates the transform seed repository and the server registry: seeds
 * the hub no longer lists are uninstalled or dropped, and changed URLs are carried over. Most
 * public methods take TransformRepositoriesLock.LOCK and work on the cached result of getSeeds;
 * the methods that change seeds then save and fire "seedsChanged". When the download yields null,
 * the registry works from local files only and reports itself offline.
 */
package com.dalnono.elnero.seeds.api.registry;

import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedInstaller;
import com.dalnono.elnero.seeds.api.HubSeedTagType;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.serialize.HubSeedReader;
import com.dalnono.elnero.seeds.api.serialize.HubSeedWriter;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepositoriesLock;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.protocol.api.TransformTranslator;
import com.dalnono.elnero.transform.protocol.v2api.remote.RemoteTransformTranslator;
import com.dalnono.elnero.transform.repository.FSTransformSeedRepository;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.StringUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

public class DefaultHubSeedRegistry extends HubSeedRegistry {

    private static final Logger LOG = Logger.getLogger(DefaultHubSeedRegistry.class.getName());

    /**
     * Seed files live in <config root>/Elnero/Seeds and carry the "hub" extension.
     */
    private static final String ELNERO_FOLDER = "Elnero";
    private static final String SEED_FOLDER = "Seeds";
    private static final String EXTENSION = "hub";
    /**
     * File attribute that holds the seed's name, or its URL when the seed has no name; getFile
     * matches descriptors to files through it.
     */
    private static final String ATTR_ID = "url";

    /**
     * Cache built by getSeeds and null until its first call. saveSeeds and
     * updateGlobalTxProperties iterate it, so it must be assigned before either runs.
     */
    private HubSeeds _seeds;
    private final TransformRepositoryRegistry repositoryRegistry = TransformRepositoryRegistry.getDefault();
    private final FileObject _configRoot;
    
    /**
     * Store of transform seeds: the shared default one, or a file-system one rooted at the given
     * config root.
     */
    private final TransformSeedRepository _repo;
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Starts true before any refresh; afterwards it records whether the last download returned
     * seeds.
     */
    private boolean _online = true;
    
    public DefaultHubSeedRegistry() {
        _configRoot = FileUtil.getConfigRoot();
        _repo = TransformSeedRepository.getDefault();
        // Any licence change forces a full refresh, so loadSeeds re-applies the custom-URL check
        // under the new licence mode.
        LicenseManager.getInstance().addChangeListener(lic -> getSeeds(true));
    }
    
    /**
     * Keeps both seed files and transform seeds under the given root, and registers no licence
     * listener.
     */
    public DefaultHubSeedRegistry(FileObject configRoot) {
        _configRoot = configRoot;
        _repo = new FSTransformSeedRepository(configRoot);
    }
    
    @Override
    public boolean isOnline() {
        return _online;
    }

    /**
     * Downloads the seeds from the hub and merges them with the locally stored
     * ones, falling back to the local ones when the download fails.
     */
    @Override
    public HubSeeds getSeeds(boolean refresh) {
        // The shared lock is held through download, merge, file rewrite and repository updates, so
        // other holders never see a half-merged state; synchronized is reentrant, so the nested
        // locking in the helpers does not block.
        synchronized (TransformRepositoriesLock.LOCK) {
        // Without refresh, only the first call does any work; later calls return the cached
        // instance.
        if(refresh || _seeds == null){
            HubSeeds loadedSeeds = downloadSeeds();
            HubSeeds otherSeeds = loadSeeds();
            List<HubSeedDescriptor> mergedSeeds = mergeSeeds(loadedSeeds, otherSeeds);
            //TODO merge then the tags
            List<HubSeedTagType> tags = loadedSeeds != null ? loadedSeeds.getTagTypes() : otherSeeds.getTagTypes();
            _seeds = new HubSeeds(mergedSeeds, tags);
            
            // Runs only after _seeds is set, because it iterates the merged list; it refreshes
            // global properties on transform seeds that already exist and creates none.
            updateGlobalTxProperties();

            // Only done after a successful download; it drops transform seeds whose URL matches no
            // seed in the merged list.
            if(loadedSeeds != null) {
                removeSeedsForMissingHubItems();
            }
            // Rewrites the local files, so the next offline start sees this merged list.
            saveSeeds();
            _online = loadedSeeds != null;
            firePropertyChange("onlineChanged");
            firePropertyChange("seedsChanged");
        }
        return _seeds;
        }
    }
    
    @Override
    public void addSeed(HubSeedDescriptor seed) {
        synchronized (TransformRepositoriesLock.LOCK) {
        // A custom seed whose URL is not allowed in the current licence mode is rejected before anything is stored;
        // loadSeeds applies the same check when reading files back.
        if (seed.isCustom() && !isUrlAllowed(seed.getHubSeedUrl().getUrl())) {
            throw new IllegalArgumentException("Only *.elnero.com or *.dalnono.com (deprecated) custom hub items are allowed in the free version of Elnero.");
        }
        // May trigger the first download if no seeds are cached yet.
        HubSeeds seeds = getSeeds(false);

        // Rejects an equal descriptor first; the second pass then rejects a different descriptor
        // that has the same URL string. Both comparisons are exact and case-sensitive.
        for (HubSeedDescriptor s : seeds.getSeeds()) {
            if (s.equals(seed)) {
                throw new IllegalArgumentException("Seed already exist: " + seed.getDisplayName());
            }
        }
        
        for (HubSeedDescriptor s : seeds.getSeeds()) {
            HubSeedUrl url = s.getHubSeedUrl();
            if (url != null) {
                if (url.getUrl().equals(seed.getHubSeedUrl().getUrl())) {
                    throw new IllegalArgumentException("Seed for URL already exist: " + seed.getHubSeedUrl().getUrl());
                }
            }
        }

        // The seed goes into the cached list, and saveSeeds writes it out from _seeds.
        seeds.getSeeds().add(seed);

        saveSeeds();
        
        firePropertyChange("seedsChanged");
        }
    }
    
    @Override
    public void removeSeed(HubSeedDescriptor seed, boolean removeTransformSeed) {
        // Removal relies on HubSeedDescriptor.equals; when removeTransformSeed is set, the seed's
        // URL is also dropped from the server registry and its transform seed from the repository.
        synchronized (TransformRepositoriesLock.LOCK) {
        HubSeeds seeds = getSeeds(false);
        seeds.getSeeds().remove(seed);
        if (removeTransformSeed) {
            removeOldStyleSeed(seed);
        }
        saveSeeds();
        firePropertyChange("seedsChanged");
        }
    }

    @Override
    public void removeSeeds(Collection<HubSeedDescriptor> descriptors, boolean removeTransformSeed) {
        // Same as removeSeed for a whole collection; the transform seed of each given descriptor
        // is removed, even one that was not in the cached list.
        synchronized (TransformRepositoriesLock.LOCK) {
        HubSeeds seeds = getSeeds(false);
        seeds.getSeeds().removeAll(descriptors);
        if (removeTransformSeed) {
            for (HubSeedDescriptor descriptor : descriptors) {
                removeOldStyleSeed(descriptor);
            }
        }
        saveSeeds();
        firePropertyChange("seedsChanged");
        }
    }

    @Override
    public TransformSeed getTransformSeed(HubSeedDescriptor seed){
        synchronized (TransformRepositoriesLock.LOCK) {
        // Always creates the transform seed when it is missing.
        return getTransformSeed(seed, true);
        }
    }
    
    /**
     * Returns null when the seed has no URL, or when no transform seed exists for that URL and
     * create is false. A created one gets an empty description if the hub gave none, and global
     * properties translated from the seed's transform inputs.
     */
    public TransformSeed getTransformSeed(HubSeedDescriptor seed, boolean create){
        synchronized (TransformRepositoriesLock.LOCK) {
        TransformSeed ts = null;
        HubSeedUrl hubSeedUrl = seed.getHubSeedUrl();
        if(hubSeedUrl != null){
            FastURL url = new FastURL(hubSeedUrl.getUrl());
            ts = _repo.get(url);
            if(ts == null && create){
                String description = seed.getDescription() != null ? seed.getDescription() : "";
                DisplayDescriptorCollection globalTxProperties = translateGlobalTransformInputs(seed);

                ts = new TransformSeed(url, seed.getDisplayName(), description, globalTxProperties, null);
                // New transform seeds start disabled and are added to the repository straight
                // away, so a second call finds them.
                ts.setEnabled(false);
                _repo.add(ts);
            }
        }
        return ts;
        }
    }

    /**
     * Runs the hub's transform inputs through the remote translator and then TransformTranslator.
     * Any exception is printed and null is returned, so callers may store null properties.
     */
    private DisplayDescriptorCollection translateGlobalTransformInputs(HubSeedDescriptor seed) {
        DisplayDescriptorCollection globalTxProperties = null;
        try {
            List transformListInputs = seed.getTransformInputs();
            RemoteTransformTranslator remoteTransformTranslator = new RemoteTransformTranslator();
            Set transformInputs = remoteTransformTranslator.translateInputs(transformListInputs);
            globalTxProperties = TransformTranslator.translate(transformInputs);
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        return globalTxProperties;
    }

    /**
     * Does nothing for a seed without URL; otherwise removes the URL from the server registry and
     * the transform seed from _repo.
     */
    private void removeOldStyleSeed(HubSeedDescriptor seed) {
        HubSeedUrl url = seed.getHubSeedUrl();
        if (url != null) {
            TransformServerRegistry.getDefault().removeSeedUrl(url.getUrl());
            _repo.remove(new FastURL(url.getUrl()));
        }
    }
        
    private void updateGlobalTxProperties() {
        //Update the global properties for all seeds
        for (HubSeedDescriptor seed : _seeds.getSeeds()) {
            // create is false, so seeds without an existing transform seed are skipped here.
            TransformSeed transformSeed = getTransformSeed(seed, false);
            if (transformSeed != null) {
                DisplayDescriptorCollection globalTxProperties = translateGlobalTransformInputs(seed);
                transformSeed.setGlobalTxProperties(globalTxProperties);
            }
        }
    }
    
    /**
     * Looks up by URL with a null name; it takes the lock only through getSeeds.
     */
    @Override
    public HubSeedDescriptor getHubSeed(String url) {
        HubSeeds seeds = getSeeds(false);
        return seeds.getSeed(null, url);
    }

    @Override
    public HubSeedDescriptor getHubSeed(TransformSeed oldStyleSeed) {
        synchronized (TransformRepositoriesLock.LOCK) {
        // The descriptor is only built, not registered; a caller must pass it to addSeed to keep
        // it.
        HubSeedDescriptor descriptor = new HubSeedDescriptor();
        descriptor.setCustom(true);
        descriptor.setDisplayName(oldStyleSeed.getName());
        descriptor.setDescription(oldStyleSeed.getDescription());
        descriptor.setUrl(new HubSeedUrl(oldStyleSeed.getUrl().toString()));
        //Put custom seeds at the end
        descriptor.setPos(1000000);
        return descriptor;
        }
    }

    @Override
    public List<HubSeedDescriptor> getHubSeeds(TransformServerInfo server) {
        synchronized (TransformRepositoriesLock.LOCK) {
        List<HubSeedDescriptor> hubSeeds = new ArrayList<>();
        HubSeeds seeds = getSeeds(false);
        for (String seedUrl : server.getSeedUrls()) {
            HubSeedDescriptor seed = seeds.getSeed(null, seedUrl);
            if (seed != null) {
                hubSeeds.add(seed);
            }
        }
        Collections.sort(hubSeeds);
        return hubSeeds;
        }
    }

    @Override
    public List<HubSeedDescriptor> getHubSeeds(TransformDescriptor transform) {
        synchronized (TransformRepositoriesLock.LOCK) {
        // The set drops seeds shared by several servers that provide this transform before the
        // result is sorted.
        Set<HubSeedDescriptor> hubSeedSet = new HashSet<>();
        TransformServerRegistry serverRegistry = TransformServerRegistry.getDefault();
        Set<TransformServerInfo> servers = serverRegistry.findServers(transform.getName(), false);
        for (TransformServerInfo server : servers) {
            hubSeedSet.addAll(getHubSeeds(server));
        }
        List<HubSeedDescriptor> hubSeeds = new ArrayList<>(hubSeedSet);
        Collections.sort(hubSeeds);
        return hubSeeds;
        }
    }

    @Override
    public Set<TransformServerInfo> getServers(HubSeedDescriptor seed) {
        synchronized (TransformRepositoriesLock.LOCK) {
        // The empty set is immutable; for an installed seed, every registered server is scanned
        // and rebuilds its seed list, so the cost grows with servers times their seed URLs.
        if (!DefaultHubSeedSettings.getDefault().isInstalled(seed)) {
            return Collections.EMPTY_SET;
        }
        Set<TransformServerInfo> servers = new HashSet<>();
        TransformServerRegistry serverRegistry = TransformServerRegistry.getDefault();
        for (TransformServerInfo server : serverRegistry.getAll()) {
            if (getHubSeeds(server).contains(seed)) {
                servers.add(server);
            }
        }
        return servers;
        }
    }

    @Override
    public Set<TransformDefinition> getTransforms(HubSeedDescriptor seed) {
        synchronized (TransformRepositoriesLock.LOCK) {
        if (!DefaultHubSeedSettings.getDefault().isInstalled(seed)) {
            return Collections.EMPTY_SET;
        }
        Set<TransformDefinition> transforms = new HashSet<>();
        // Transform names come from the servers of the seed and are resolved in the "Remote"
        // repository; names not found there are skipped.
        TransformRepository repository = repositoryRegistry.getRepository("Remote");
        for (TransformServerInfo server : getServers(seed)) {
            for (String transformName : server.getTransforms()) {
                TransformDefinition transform = repository.get(transformName);
                if (transform != null) {
                    transforms.add(transform);
                }
            }
        }
        return transforms;
        }
    }
    
    /**
     * With a download, the result starts as all hub seeds, and each local seed is matched by name
     * or URL. A matched local seed is not added, because the hub copy replaces it, but its URL
     * changes are carried over. Unmatched custom seeds are kept. Unmatched installed hub seeds are
     * uninstalled, and unmatched uninstalled ones lose their transform seed. Without a download,
     * installed and custom local seeds are kept and the other local seeds lose their transform
     * seed.
     */
    private List<HubSeedDescriptor> mergeSeeds(HubSeeds loadedSeeds, HubSeeds otherSeeds) {
        // Fixed at false, so an installed local seed that the hub no longer lists is uninstalled
        // rather than re-added as custom.
        boolean OLD_WAY = false;
        List<HubSeedDescriptor> seeds = new ArrayList<>();
        
        if(loadedSeeds != null){
            seeds.addAll(loadedSeeds.getSeeds());
        
            for (HubSeedDescriptor seed : otherSeeds.getSeeds()) {
                try {
                    HubSeedDescriptor onlineSeed = loadedSeeds.getSeed(seed.getName(), seed.getHubSeedUrl());
                    if (onlineSeed == null) {
                        if (!seed.isCustom()) {
                            boolean installed = DefaultHubSeedSettings.getDefault().isInstalled(seed);
                            if (installed) {
                                if (OLD_WAY) {
                                    //Has the seed been removed?
                                    seed.setCustom(true);
                                    seeds.add(seed);
                                } else {
                                    uninstall(seed);
                                }
                            } else {
                                removeOldStyleSeed(seed);
                            }
                        } else {
                            //The custom seed was added manually, still the same
                            seeds.add(seed);
                            //TODO somehow flag whether an updated exist in the hub
                        }
                    } else {
                        //Has the URL changed for this seed?
                        HubSeedUrl oldSeedUrl = seed.getHubSeedUrl();
                        HubSeedUrl newSeedUrl = onlineSeed.getHubSeedUrl();
                        if(oldSeedUrl != null && newSeedUrl != null){
                            String oldUrl = oldSeedUrl.getUrl();
                            String newUrl = newSeedUrl.getUrl();
                            if(!oldUrl.equalsIgnoreCase(newUrl)){
                                LOG.log(Level.FINE, "Updating seed URL for {0} from {1} to {2}", new Object[]{seed.getName(), oldSeedUrl.getUrl(), newSeedUrl.getUrl()});
                                TransformSeedRepository.getDefault().updateUrl(oldUrl, newUrl);
                                TransformServerRegistry.getDefault().updateSeedUrl(oldUrl, newUrl);
                            }
                        }else if(oldSeedUrl != null && newSeedUrl == null){
                            uninstall(seed);
                        }
                    }
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            
            // Runs after the loop, once URL updates have been applied to the repository.
            removeMissingSeeds(loadedSeeds, otherSeeds);
        }else{
            for (HubSeedDescriptor seed : otherSeeds.getSeeds()) {
                try {
                    if (!seed.isCustom()) {
                        boolean installed = DefaultHubSeedSettings.getDefault().isInstalled(seed);
                        if (installed) {
                            // Offline the hub cannot tell whether the seed was removed, so the
                            // installed seed is kept.
                            seeds.add(seed);
                        } else {
                            removeOldStyleSeed(seed);
                        }
                    } else {
                        //The custom seed was added manually, still the same
                        seeds.add(seed);
                    }
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        
        return seeds;
    }
    
    /**
     * Removes from the default seed repository every transform seed whose URL is not among the
     * downloaded URLs, unless a local custom seed has that URL. For example, with hub URLs {A},
     * repository URLs {A, B, C} and custom URL C, only B is removed.
     */
    private void removeMissingSeeds(HubSeeds hub, HubSeeds others) {
        TransformSeedRepository seedRepo = TransformSeedRepository.getDefault();
        List<FastURL> downloadedSeedUrls = getUrls(hub);
        
        LOG.log(Level.FINE, "Downloaded seed URLs: {0}", downloadedSeedUrls);
        
        List<FastURL> transformSeedUrls = Stream.of(seedRepo.getAll())
                .filter(transformSeed->!isCustom(others, transformSeed))
                .map(TransformSeed::getUrl)
                .collect(Collectors.toList());
        
        LOG.log(Level.FINE, "Existing seed URLs: {0}", transformSeedUrls);
        
        List<FastURL> missingSeedUrls = new ArrayList<>(transformSeedUrls);
        // Difference by FastURL equality: removeAll keeps only the repository URLs that the hub
        // did not send.
        missingSeedUrls.removeAll(downloadedSeedUrls);
        
        for (FastURL missingSeedUrl : missingSeedUrls) {
            try {
                LOG.log(Level.FINE, "Removing old seeds for which the URL is missing (e.g. URL was modified): {0}", missingSeedUrl);
                
                seedRepo.remove(missingSeedUrl);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    /**
     * Descriptors without a URL, or with an empty one, contribute nothing.
     */
    private List<FastURL> getUrls(HubSeeds downloadedSeeds) {
        List<FastURL> hubSeedUrls = downloadedSeeds.getSeeds().stream()
                .map(this::getUrl)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
        return hubSeedUrls;
    }

    /**
     * Only local custom seeds with a non-empty URL count; the match uses FastURL.equalsIgnoreCase.
     */
    private boolean isCustom(HubSeeds others, TransformSeed transformSeed) {
        return others.getSeeds().stream()
                .filter(HubSeedDescriptor::isCustom)
                .map(this::getUrl)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .anyMatch(url->url.equalsIgnoreCase(transformSeed.getUrl()));
    }
     
    /**
     * Empty when the descriptor has no HubSeedUrl or its URL string is null or empty.
     */
    private Optional<FastURL> getUrl(HubSeedDescriptor hubSeed) {
        return Optional.of(hubSeed)
                .map(HubSeedDescriptor::getHubSeedUrl)
                .filter(Objects::nonNull)
                .map(HubSeedUrl::getUrl)
                .filter(url->!StringUtilities.isNullOrEmpty(url))
                .map(FastURL::new);
    }

    private static boolean isUrlAllowed(String url) {
        // Decided by the licence mode current at the time of the call, so the same URL can pass or
        // fail after a licence change.
        return LicenseFeatures.isUrlAllowed(LicenseManager.getInstance().getLicenseMode(false), url);
    }

    /**
     * The installer runs first, then the settings mark the seed as not installed.
     */
    private void uninstall(HubSeedDescriptor seed) {
        HubSeedInstaller.getDefault().uninstall(seed);
        HubSeedSettings.getDefault().setInstalled(seed, false);
    }
    
    /**
     * A null result is treated by getSeeds as failure: it merges local seeds only and marks the
     * registry offline.
     */
    private HubSeeds downloadSeeds() {
        synchronized (TransformRepositoriesLock.LOCK) {
        HubSeeds downloaded = null;
        boolean OLD_WAY = false;
        downloaded = HubProvider.getDefault().getHubSeeds();
        return downloaded;
        }
    }

    /**
     * Reads every seed file in the seed folder; files that cannot be read are skipped. A seed with
     * neither name nor URL is logged but still kept. Custom seeds whose URL the current licence
     * rejects are left out, and saveSeeds later deletes their files.
     */
    public HubSeeds loadSeeds() {
        List<HubSeedDescriptor> seeds = new ArrayList<>();
        
        for (FileObject seedFile : getSeedFiles()) {
            HubSeedDescriptor seed = load(seedFile);
            if (seed != null) {
                HubSeedUrl url = seed.getHubSeedUrl();
                if (seed.getName() == null && url == null) {
                    LOG.log(Level.SEVERE, () -> "Seed must have a unique name or URL. Display name: " + seed.getDisplayName());
                }
                
                // Custom seeds are read back only when they have no URL or their URL is allowed;
                // non-custom seeds are always kept.
                if(!seed.isCustom() || (url == null || isUrlAllowed(url.getUrl()))){
                    seeds.add(seed);
                }
            }
        }
        
        return new HubSeeds(seeds, Collections.<HubSeedTagType>emptyList());
    }
    
    /**
     * Returns null on an IOException; the stream is closed in every case, and an error on close is
     * ignored.
     */
    private HubSeedDescriptor load(FileObject seedFile) {
        InputStream is = null;
        HubSeedDescriptor seed = null;
        try {
            is = seedFile.getInputStream();
            HubSeedReader reader = new HubSeedReader();
            seed = reader.readSeed(is);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
        return seed;
    }

    /**
     * Deletes every seed file and then writes one per cached seed, so seeds removed from _seeds
     * lose their file. Once the deletes succeed, save finds no matching file and creates a new
     * one; a file that could not be deleted is matched by its id and overwritten.
     */
    private void saveSeeds() {
        FileObject[] seedFiles = getSeedFiles();
        
        // delete all existing seed files
        for (FileObject seedFile : seedFiles) {
            try {
                seedFile.delete();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        
        // write current seeds
        for (HubSeedDescriptor seed : _seeds.getSeeds()) {
            save(seed);
        }
    }
    
    /**
     * Reuses the file whose id attribute matches the seed; otherwise it creates a file named from
     * the display name with illegal characters replaced and made unique within the folder. IO
     * errors are printed and the seed is not written.
     */
    private void save(HubSeedDescriptor seed) {
        try {
            FileObject fo = getFile(seed);
            if (fo != null) {
                // update existing file
                update(fo, seed);
            }
            else {
                FileObject folder = getOrCreateSeedFolder();
                // create new file
                fo = FileUtilities.createUniqueFile(folder, 
                        FileUtilities.replaceIllegalChars(seed.getDisplayName()), 
                        DefaultHubSeedRegistry.EXTENSION);
                update(fo, seed);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private static void update(FileObject fo, HubSeedDescriptor seed) throws IOException {
        // The id written here is the same value getFile compares against: the name first, the URL
        // only when the name is null.
        String id = seed.getName();
        if (id == null) {
            id = seed.getHubSeedUrl().getUrl();
        }
        fo.setAttribute(ATTR_ID, id);

        // Try-with-resources closes the buffered stream, which flushes the XML before the file is
        // released.
        try (OutputStream os = new BufferedOutputStream(fo.getOutputStream())) {
            HubSeedWriter writer = new HubSeedWriter();
            writer.writeXml(seed, os);
        }
    }
    
    /**
     * Files are checked in folder order, and for each file a name match is tried before a URL
     * match; the first hit wins.
     */
    private FileObject getFile(HubSeedDescriptor seed) {
        for (FileObject fo : getSeedFiles()) {
            String name = seed.getName();
            if (name != null && name.equals(fo.getAttribute(ATTR_ID))) {
                return fo;
            }
            
            HubSeedUrl url = seed.getHubSeedUrl();
            if (url != null && url.getUrl().equals(fo.getAttribute(ATTR_ID))) {
                return fo;
            }
        }
        return null;
    }

    /**
     * Lists only direct children; folders and files with another extension are ignored. Returns an
     * empty array when the folder does not exist.
     */
    private FileObject[] getSeedFiles() {
        ArrayList seeds = new ArrayList();
        FileObject folder = getSeedFolder();
        if (folder != null) {
            Enumeration files = folder.getChildren(false);
            while (files.hasMoreElements()) {
                FileObject seedFile = (FileObject) files.nextElement();
                if (!seedFile.isFolder() && 
                    DefaultHubSeedRegistry.EXTENSION.equals(seedFile.getExt())) 
                {
                    seeds.add(seedFile);
                }
            }
        }
        return (FileObject[]) seeds.toArray(new FileObject[seeds.size()]);
    }

    /**
     * Never creates anything; null when either the Elnero or the Seeds folder is missing.
     */
    private FileObject getSeedFolder() {
        FileObject elneroFolder = _configRoot.getFileObject(DefaultHubSeedRegistry.ELNERO_FOLDER);
        if (elneroFolder != null) {
            return elneroFolder.getFileObject(DefaultHubSeedRegistry.SEED_FOLDER);
        }
        return null;
    }

    /**
     * Creates the Elnero folder and then the Seeds folder inside it, as needed.
     */
    private FileObject getOrCreateSeedFolder() throws IOException {
        return FileUtilities.getOrCreate(getOrCreateElneroFolder(), 
                DefaultHubSeedRegistry.SEED_FOLDER);
    }
    
    private FileObject getOrCreateElneroFolder() throws IOException {
        return FileUtilities.getOrCreate(_configRoot,
                DefaultHubSeedRegistry.ELNERO_FOLDER);
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        synchronized(_changeSupport) {
            _changeSupport.addPropertyChangeListener(listener);
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
         synchronized(_changeSupport) {
            _changeSupport.removePropertyChangeListener(listener);
        }
   }
    
    /**
     * Old and new values are both null, and PropertyChangeSupport only suppresses equal non-null
     * values, so every call delivers an event; listeners must re-read the state. Listeners run
     * while _changeSupport is held, and while the repositories lock is held when called from the
     * seed methods.
     */
    protected void firePropertyChange(String propertyName) {
        synchronized(_changeSupport) {
            _changeSupport.firePropertyChange(propertyName, null, null);
        }
    }
    
    /**
     * Checks every transform seed in the default repository against the merged list through
     * getHubSeed, which returns the already-set _seeds. A URL with no seed there is dropped from
     * the server registry and from _repo, while transform seeds of kept custom seeds survive.
     */
    private void removeSeedsForMissingHubItems() {
        TransformSeed[] seeds = TransformSeedRepository.getDefault().getAll();
        for (TransformSeed seed : seeds) {
            FastURL url = seed.getUrl();
            String seedUrl = url.toString();
            HubSeedDescriptor hubSeed = getHubSeed(seedUrl);
            if(hubSeed == null){
                TransformServerRegistry serverRegistry = TransformServerRegistry.getDefault();
                serverRegistry.removeSeedUrl(seedUrl);
                _repo.remove(url);
            }
        }
    }
}
