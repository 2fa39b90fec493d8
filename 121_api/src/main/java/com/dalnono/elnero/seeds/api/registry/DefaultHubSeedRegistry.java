/*
 * Keeps an in-memory HubSeeds list in step with the hub provider's download and the hub files on
 * disk, and keeps the transform seed repository and server registry in step with that list.
 * getSeeds(true) runs one cycle: download, load, merge, refresh the global transform properties,
 * drop transform seeds that have no hub item (only after a successful download), rewrite every hub
 * file, then fire onlineChanged and seedsChanged. The add and remove methods fetch the cached list
 * through getSeeds(false), change it in place, rewrite all files and fire seedsChanged. The query
 * methods link hub items, transform servers and remote transform definitions by seed URL.
 */
package com.dalnono.elnero.seeds.api.registry;

import com.dalnono.elnero.licensing.A;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedInstaller;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.serialize.HubSeedReader;
import com.dalnono.elnero.seeds.api.serialize.HubSeedWriter;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.protocol.v2api.TransformTranslator;
import com.dalnono.elnero.transform.protocol.v2api.remote.RemoteTransformTranslator;
import com.dalnono.elnero.transform.repository.FSTransformSeedRepository;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.http.ServerCertificates;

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
import java.util.Set;
import java.util.logging.Logger;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

/**
 * Keeps the list of hub items in memory and mirrors it as one "hub" file per item under
 * Elnero/Seeds in the config root, where each file is tagged with a "url" attribute holding the
 * item's name, or its URL when it has no name.
 */
public class DefaultHubSeedRegistry extends HubSeedRegistry 
{
    private static final Logger LOG = Logger.getLogger(DefaultHubSeedRegistry.class.getName());
    private static final String ELNERO_FOLDER = "Elnero";
    private static final String SEED_FOLDER = "Seeds";
    /**
     * getSeedFiles treats only non-folder children with this extension as hub files, and save()
     * gives new files this extension.
     */
    private static final String EXTENSION = "hub";
    /**
     * update() writes the item's name, or its URL when it has no name, under this key, and
     * getFile() matches on it.
     */
    private static final String ATTR_ID = "url";
    /**
     * Null until the first getSeeds call and replaced on each refresh; addSeed and the remove
     * methods change the list it holds in place.
     */
    private HubSeeds _seeds;
    /**
     * Used only by getTransforms, to look up the "Remote" transform repository.
     */
    private final TransformRepositoryRegistry repositoryRegistry = TransformRepositoryRegistry.getDefault();
    private final FileObject _configRoot;
    /**
     * The default repository in the no-argument constructor; a file-system repository over the
     * given root in the other constructor.
     */
    private final TransformSeedRepository _repo;
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * True until the first refresh; after that, true only if the last download returned a non-null
     * list.
     */
    private boolean _online = true;

    public DefaultHubSeedRegistry()
    {
        _configRoot = FileUtil.getConfigRoot();
        _repo = TransformSeedRepository.getDefault();
        // The lambda passed to LicenseManager.A().A calls getSeeds(true), so each call of it runs
        // a full download, merge and save cycle.
        LicenseManager.A().A((p) -> {
            getSeeds(true);
        });
    }
    
    /**
     * Uses the given root for the hub files and for a file-system transform seed repository, and
     * registers no refresh lambda, so seeds first load on the first getSeeds call.
     */
    public DefaultHubSeedRegistry(FileObject configRoot)
    {
        _configRoot = configRoot;
        _repo = new FSTransformSeedRepository(configRoot);
    }
    
    @Override
    public boolean isOnline()
    {
        return _online;
    }
    
    @Override
    public synchronized HubSeeds getSeeds(boolean refresh)
    {
        // A refresh runs when it is asked for or when nothing is cached yet; otherwise the cached
        // list is returned with no download, no file writes and no events.
        if(refresh || _seeds == null)
        {
            //Download
            HubSeeds downloadedSeeds = downloadSeeds();
            
            //Load
            HubSeeds loadedSeeds = loadSeeds();

            //Merge
            List<HubSeedDescriptor> seeds = mergeSeeds(downloadedSeeds, loadedSeeds);
            _seeds = new HubSeeds(seeds);
            // Must run after _seeds is assigned because it iterates _seeds; it only updates
            // transform seeds that already exist, since it passes create=false.
            updateGlobalTxProperties();
            
            if(downloadedSeeds != null)
            {
                // Runs only after a successful download. _seeds is already set, so the getHubSeed
                // lookups inside it return the cached list and do not start another refresh.
                removeSeedsForMissingHubItems();
            }
            
            //Save
            saveSeeds();
            
            // Both events fire on every refresh, even when the online state and the list did not
            // change.
            _online = downloadedSeeds != null;
            firePropertyChange("onlineChanged");
            firePropertyChange("seedsChanged");
        }
        return _seeds;
    }

    @Override
    public synchronized void addSeed(HubSeedDescriptor seed)
    {
        // A custom item must pass the A.A check on its URL before the duplicate checks run;
        // built-in items skip this check.
        if(seed.isCustom() && !A.A(seed.getHubSeedUrl().getUrl()))
        {
            throw new IllegalArgumentException("Only *.hubvendor.example custom hub items are allowed in the free version of Elnero.");
        }
        
        // If nothing is cached yet, this runs a full refresh first.
        HubSeeds seeds = getSeeds(false);
        for (HubSeedDescriptor s : seeds.getSeeds())
        {
            if(s.equals(seed))
            {
                throw new IllegalArgumentException("Seed already exist: " + seed.getDisplayName());
            }
        }
        
        //But different URL can't exist
        for (HubSeedDescriptor s : seeds.getSeeds())
        {
            HubSeedUrl url = s.getHubSeedUrl();
            // Compares the URL strings exactly, unlike mergeSeeds, which ignores case. Existing
            // items with no URL are skipped, and the new item's URL is read whenever an existing
            // item has one, so the new item needs a URL.
            if (url != null && url.getUrl().equals(seed.getHubSeedUrl().getUrl()))
            {
                throw new IllegalArgumentException("Seed for URL already exist: " + seed.getHubSeedUrl().getUrl());
            }
        }
        
        // Changes the cached list in place; saveSeeds then rewrites every hub file from it.
        seeds.getSeeds().add(seed);
        saveSeeds();
        firePropertyChange("seedsChanged");
    }
    
    @Override
    public synchronized void removeSeed(HubSeedDescriptor seed, boolean removeTransformSeed)
    {
        HubSeeds seeds = getSeeds(false);
        // An item that is not in the list leaves it unchanged, but the files are still rewritten
        // and seedsChanged still fires.
        seeds.getSeeds().remove(seed);
        if (removeTransformSeed) {
            // Drops the item's URL from the server registry and removes its transform seed from
            // _repo; an item without a URL is skipped.
            removeOldStyleSeed(seed);
        }
        saveSeeds();
        firePropertyChange("seedsChanged");
    }

    @Override
    public synchronized void removeSeeds(Collection<HubSeedDescriptor> descriptors, boolean removeTransformSeed) {
        HubSeeds seeds = getSeeds(false);
        // removeAll matches by equals. Transform seeds are removed for every given descriptor,
        // including any that were not in the list.
        seeds.getSeeds().removeAll(descriptors);
        if (removeTransformSeed) {
            for (HubSeedDescriptor descriptor: descriptors) {
                removeOldStyleSeed(descriptor);
            }
        }
        saveSeeds();
        firePropertyChange("seedsChanged");
    }

    @Override
    public synchronized TransformSeed getTransformSeed(HubSeedDescriptor seed)
    {
        // Passes create=true, so a transform seed that is missing is built and added to _repo.
        return getTransformSeed(seed, true);
    }
    
    public synchronized TransformSeed getTransformSeed(HubSeedDescriptor seed, boolean create)
    {
        TransformSeed transformSeed = null;
        HubSeedUrl hubSeedUrl = seed.getHubSeedUrl();
        // An item without a URL always gives null, whatever the value of create.
        if(hubSeedUrl != null)
        {
            FastURL url = new FastURL(hubSeedUrl.getUrl());
            transformSeed = _repo.get(url);
            if(transformSeed == null && create)
            {
                // A null item description becomes an empty string for the new transform seed.
                String description = seed.getDescription() != null ? seed.getDescription() : "";
                // May be null when translation throws, so the new transform seed can hold null
                // global properties.
                DisplayDescriptorCollection globalTxProperties = translateGlobalTransformInputs(seed);
                transformSeed = new TransformSeed(url, seed.getDisplayName(), description, globalTxProperties, null);
                // Newly created transform seeds start disabled before they are added to the
                // repository.
                transformSeed.setEnabled(false);
                _repo.add(transformSeed);
            }
        }
        return transformSeed;
    }

    /**
     * Translates in two steps: RemoteTransformTranslator turns the item's raw input list into a
     * set, then TransformTranslator turns that set into a DisplayDescriptorCollection. Any
     * exception is printed and null is returned.
     */
    private DisplayDescriptorCollection translateGlobalTransformInputs(HubSeedDescriptor seed) {
        DisplayDescriptorCollection globalTxProperties = null;
        try {
            List transformListInputs = seed.getTransformInputs();
            RemoteTransformTranslator remoteTransformTranslator = new RemoteTransformTranslator();
            Set transformInputs = remoteTransformTranslator.translateInputs(transformListInputs);
            globalTxProperties = TransformTranslator.translate(transformInputs);
        }
        catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        return globalTxProperties;
    }

    private void removeOldStyleSeed(HubSeedDescriptor seed)
    {
        HubSeedUrl url = seed.getHubSeedUrl();
        if(url != null)
        {
            TransformServerRegistry.getDefault().removeSeedUrl(url.getUrl());
            _repo.remove(new FastURL(url.getUrl()));
        }
    }
    
    /**
     * Recomputes the global properties of every existing transform seed from its hub item's
     * current inputs, so a refresh carries changed inputs over without creating seeds.
     */
    private void updateGlobalTxProperties()
    {
        for (HubSeedDescriptor seed : _seeds.getSeeds()) {
            TransformSeed transformSeed = getTransformSeed(seed, false);
            if(transformSeed != null)
            {
                DisplayDescriptorCollection globalTxProperties = translateGlobalTransformInputs(seed);
                transformSeed.setGlobalTxProperties(globalTxProperties);
            }
        }
    }
    
    /**
     * For each transform seed in _repo whose URL has no hub item and passes A.A, builds a custom
     * item with getHubSeed(TransformSeed). The new items are placed ahead of the existing ones,
     * and _seeds is only replaced when at least one was built.
     */
    private void createNewSeedsForOldSeeds()
    {
        TransformSeed[] oldStyleSeeds = _repo.getAll();
        List<HubSeedDescriptor> newSeeds = new ArrayList<>();
        
        for (TransformSeed oldStyleSeed : oldStyleSeeds)
        {
            String url = oldStyleSeed.getUrl().toString();
            // A null name means the lookup goes by URL only.
            HubSeedDescriptor seed = _seeds.getSeed(null, url);
            //if the seed for url doesn't exist, create it
            if (seed == null)
            {
                if(A.A(url))
                {
                    HubSeedDescriptor sd = getHubSeed(oldStyleSeed);
                    newSeeds.add(sd);
                }
            }
        }
        
        //add all the new and old seeds
        if(!newSeeds.isEmpty())
        {
            newSeeds.addAll(_seeds.getSeeds());
            _seeds = new HubSeeds(newSeeds);
        }
    }
    
    @Override
    public HubSeedDescriptor getHubSeed(String url)
    {
        // Goes through getSeeds(false), so it can start a full refresh when nothing is cached.
        HubSeeds seeds = getSeeds(false);
        return seeds.getSeed(null, url);
    }
    
    @Override
    public synchronized HubSeedDescriptor getHubSeed(TransformSeed oldStyleSeed)
    {
        // Builds a custom item that mirrors the transform seed's name, description and URL, with
        // pos set to 1000000; it is not added to the registry.
        HubSeedDescriptor sd = new HubSeedDescriptor();
        sd.setCustom(true);
        sd.setDisplayName(oldStyleSeed.getName());
        sd.setDescription(oldStyleSeed.getDescription());
        sd.setUrl(new HubSeedUrl(oldStyleSeed.getUrl().toString()));
        sd.setPos(1000000);
        return sd;
    }
    
    @Override
    public synchronized List<HubSeedDescriptor> getHubSeeds(TransformServerInfo server)
    {
        List<HubSeedDescriptor> hubSeeds = new ArrayList<>();
        HubSeeds seeds = getSeeds(false);
        // Seed URLs of the server that match no hub item are skipped; the result is sorted by
        // HubSeedDescriptor's natural order.
        for (String seedUrl : server.getSeedUrls())
        {
            HubSeedDescriptor seed = seeds.getSeed(null, seedUrl);
            if(seed != null)
            {
                hubSeeds.add(seed);
            }
        }
        Collections.sort(hubSeeds);
        return hubSeeds;
    }

    @Override
    public synchronized List<HubSeedDescriptor> getHubSeeds(TransformDescriptor transform)
    {
        // The set collapses items that are reached through several servers, so each item appears
        // once before sorting.
        Set<HubSeedDescriptor> hubSeedSet = new HashSet<>();
        TransformServerRegistry serverRegistry = TransformServerRegistry.getDefault();
        Set<TransformServerInfo> servers = serverRegistry.findServers(transform.getName(), false);
        for (TransformServerInfo server : servers)
        {
            hubSeedSet.addAll(getHubSeeds(server));
        }
        List<HubSeedDescriptor> hubSeeds = new ArrayList<>(hubSeedSet);
        Collections.sort(hubSeeds);
        return hubSeeds;
    }
    
    @Override
    public synchronized Set<TransformServerInfo> getServers(HubSeedDescriptor seed)
    {
        // Items that are not installed have no servers; the shared immutable empty set is
        // returned.
        if(!DefaultHubSeedSettings.getDefault().isInstalled(seed))
        {
            return Collections.EMPTY_SET;
        }
        
        Set<TransformServerInfo> servers = new HashSet<>();
        TransformServerRegistry serverRegistry = TransformServerRegistry.getDefault();
        for (TransformServerInfo server : serverRegistry.getAll())
        {
            // Calls getHubSeeds(server) once for each registered server, so the cost grows with
            // the number of servers times their seed URLs.
            if(getHubSeeds(server).contains(seed))
            {
                servers.add(server);
            }
        }
        return servers;
    }
    
    @Override
    public Set<TransformDefinition> getTransforms(HubSeedDescriptor seed)
    {
        if(!DefaultHubSeedSettings.getDefault().isInstalled(seed))
        {
            return Collections.EMPTY_SET;
        }
        Set<TransformDefinition> transforms = new HashSet<>();
        // Transform names that a server lists but the Remote repository does not have are skipped.
        TransformRepository repository = repositoryRegistry.getRepository("Remote");
        for (TransformServerInfo server : getServers(seed))
        {
            for (String transformName : server.getTransforms())
            {
                TransformDefinition transform = repository.get(transformName);
                if(transform != null)
                {
                    transforms.add(transform);
                }
            }
        }
        return transforms;
    }
    
    /**
     * When downloaded seeds are present, they form the base list. A local built-in item that is
     * missing online is uninstalled if it was installed, otherwise its transform seed is removed,
     * and it is dropped from the list. A custom item is kept as it is. An item found online whose
     * URL changed, ignoring case, has its URL updated in the seed repository and the server
     * registry; if it lost its URL online, it is uninstalled. When offline, custom items and
     * installed items are kept.
     */
    private List<HubSeedDescriptor> mergeSeeds(HubSeeds downloadedSeeds, HubSeeds loadedSeeds)
    {
        // Always false here, so the branch that keeps stale built-in items as custom items never
        // runs.
        boolean OLD_WAY = false;
        
        List<HubSeedDescriptor> seeds = new ArrayList<>();
        if(downloadedSeeds != null)
        {
            seeds.addAll(downloadedSeeds.getSeeds());
            for (HubSeedDescriptor seed : loadedSeeds.getSeeds())
            {
                // Matches by name or URL as HubSeeds.getSeed decides; a null result means the item
                // is missing from the download.
                HubSeedDescriptor onlineSeed = downloadedSeeds.getSeed(seed.getName(), seed.getHubSeedUrl());
                if(onlineSeed == null)
                {
                    if(!seed.isCustom())
                    {
                        boolean installed = DefaultHubSeedSettings.getDefault().isInstalled(seed);
                        if(installed)
                        {
                            if(OLD_WAY)
                            {
                                //Online seeds
                                seed.setCustom(true);
                                seeds.add(seed);
                            }
                            else
                            {
                                //uninstall
                                uninstall(seed);
                            }
                        }
                        else
                        {
                            removeOldStyleSeed(seed);
                        }
                    }
                    else
                    {
                        //Offline seeds
                        seeds.add(seed);
                    }
                }
                else
                {
                    HubSeedUrl oldSeedUrl = seed.getHubSeedUrl();
                    HubSeedUrl newSeedUrl = onlineSeed.getHubSeedUrl();
                    
                    if(oldSeedUrl != null && newSeedUrl != null)
                    {
                        String oldUrl = oldSeedUrl.getUrl();
                        String newUrl = newSeedUrl.getUrl();
                        // Only URLs that differ beyond letter case are moved, so a stored "HUB/x"
                        // against an online "hub/x" is left alone.
                        if(!oldUrl.equalsIgnoreCase(newUrl))
                        {
                            TransformSeedRepository.getDefault().updateUrl(oldUrl, newUrl);
                            TransformServerRegistry.getDefault().updateSeedUrl(oldUrl, newUrl);
                        }
                    }
                    else if(oldSeedUrl != null && newSeedUrl == null)
                    {
                        // An item that has a URL locally but none online is uninstalled, yet it is
                        // not added to the list, so it is only kept through the online copy added
                        // above.
                        uninstall(seed);
                    }
                }
            }
        }
        else
        {
            for (HubSeedDescriptor seed : loadedSeeds.getSeeds())
            {
                if(seed.isCustom())
                {
                    //Offline seeds
                    seeds.add(seed);
                }
                else
                {
                    boolean installed = DefaultHubSeedSettings.getDefault().isInstalled(seed);
                    if(installed)
                    {
                        // Offline the hub cannot tell whether the seed was removed, so the
                        // installed seed is kept.
                        seeds.add(seed);
                    }
                    else
                    {
                        removeOldStyleSeed(seed);
                    }
                }
            }
        }
        return seeds;
    }

    /**
     * Runs the installer's uninstall first and then clears the installed flag.
     */
    private void uninstall(HubSeedDescriptor seed)
    {
        HubSeedInstaller.getDefault().uninstall(seed);
        HubSeedSettings.getDefault().setInstalled(seed, false);
    }

    /**
     * Returns whatever HubProvider gives back; getSeeds treats a null result as offline.
     */
    private synchronized HubSeeds downloadSeeds()
    {
        HubSeeds seeds = null;
        boolean OLD_WAY = false;
        
        seeds = HubProvider.getDefault().getHubSeeds();

        return seeds;
    }
    
    /**
     * Reads every hub file and skips files that fail to parse. Items with neither a name nor a URL
     * are logged but still kept. Custom items whose URL fails A.A are dropped, while built-in
     * items and items without a URL are kept.
     */
    public HubSeeds loadSeeds()
    {
        List<HubSeedDescriptor> seeds = new ArrayList<>();
        for(FileObject seedFile : getSeedFiles())
        {
            HubSeedDescriptor seed = load(seedFile);
            if(seed != null)
            {
                HubSeedUrl url = seed.getHubSeedUrl();
                if(seed.getName() == null && url == null)
                {
                    LOG.severe(() -> "Seed must have a unique name or URL. Display name: " + seed.getDisplayName());
                }
                if(!seed.isCustom() || url == null || A.A(url.getUrl())) {
                    seeds.add(seed);
                }
            }
        }
        
        return new HubSeeds(seeds);
    }
    
    /**
     * Returns null when reading fails; errors on close are ignored, so a parsed item is still
     * returned.
     */
    private HubSeedDescriptor load(FileObject seedFile)
    {
        InputStream is = null;
        HubSeedDescriptor seed = null;
        try
        {
            is = seedFile.getInputStream();
            HubSeedReader reader = new HubSeedReader();
            seed = reader.readSeed(is);
        }
        catch(IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        finally
        {
            try
            {
                if(is != null)
                {
                    is.close();
                }
            }
            catch(IOException ex) {}
        }
        return seed;
    }

    /**
     * Every hub file is deleted before writing, so getFile in save usually finds nothing and each
     * item gets a new file. A file whose delete failed can still be matched and overwritten.
     */
    private void saveSeeds()
    {
        FileObject[] seedFiles = getSeedFiles();
        for(FileObject seedFile : seedFiles)
        {
            try
            {
                //FIXME update rather than delete/create
                seedFile.delete();
            }
            catch(IOException ex)
            {
                Exceptions.printStackTrace(ex);
            }
        }
        
        for(HubSeedDescriptor seed : _seeds.getSeeds())
        {
            save(seed);
        }
    }
    
    private void save(HubSeedDescriptor seed)
    {
        try
        {
            FileObject fo = getFile(seed);
            if(fo != null)
            {
                update(fo, seed);
            }
            else
            {
                FileObject folder = getOrCreateSeedFolder();
                // The base name is the display name after replaceIllegalChars, with EXTENSION as
                // the extension.
                update(FileUtilities.createUniqueFile(folder, FileUtilities.replaceIllegalChars(seed.getDisplayName()), EXTENSION), seed);
            }
        }
        catch(IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * The id attribute is set before the XML is written. Try-with-resources closes the stream even
     * when writing throws, and the exception then reaches save, which prints it.
     */
    private static void update(FileObject fo, HubSeedDescriptor seed) throws IOException {
        String id = seed.getName();
        if (id == null)
            id = seed.getHubSeedUrl().getUrl();
        fo.setAttribute(ATTR_ID, id);
        try (OutputStream os = new BufferedOutputStream(fo.getOutputStream())) {
            HubSeedWriter writer = new HubSeedWriter();
            writer.writeXml(seed, os);
        }
    }
    
    private FileObject getFile(HubSeedDescriptor seed)
    {
        for(FileObject fo : getSeedFiles())
        {
            // For each file a name match is tried before a URL match, and the first file that
            // matches either one wins.
            String name = seed.getName();
            if(name != null && name.equals(fo.getAttribute(ATTR_ID)))
            {
                return fo;
            }
            
            HubSeedUrl url = seed.getHubSeedUrl();
            if(url != null && url.getUrl().equals(fo.getAttribute(ATTR_ID)))
            {
                return fo;
            }
        }
        return null;
    }
    
    private FileObject[] getSeedFiles()
    {
        ArrayList<FileObject> seeds = new ArrayList<>();
        // Returns an empty array when the Elnero/Seeds folder does not exist, and reading never
        // creates it.
        FileObject folder = getSeedFolder();
        if(folder != null)
        {
            Enumeration<? extends FileObject> files = folder.getChildren(false);
            while(files.hasMoreElements())
            {
                FileObject seedFile = files.nextElement();
                if(!seedFile.isFolder() && EXTENSION.equals(seedFile.getExt()))
                {
                    seeds.add(seedFile);
                }
            }
        }
        return seeds.toArray(new FileObject[seeds.size()]);
    }

    private FileObject getSeedFolder()
    {
        // Returns null when either Elnero or Seeds is missing, without creating anything.
        FileObject elneroFolder = _configRoot.getFileObject(ELNERO_FOLDER);
        if(elneroFolder != null)
        {
            return elneroFolder.getFileObject(SEED_FOLDER);
        }
        return null;
    }
    
    /**
     * Creates Elnero and then Seeds under the config root when they are missing, for use when
     * writing.
     */
    private FileObject getOrCreateSeedFolder() throws IOException
    {
        return FileUtilities.getOrCreate(getOrCreateElneroFolder(), SEED_FOLDER);
    }

    private FileObject getOrCreateElneroFolder() throws IOException
    {
        return FileUtilities.getOrCreate(_configRoot, ELNERO_FOLDER);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        synchronized (_changeSupport)
        {
            _changeSupport.addPropertyChangeListener(listener);
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        synchronized (_changeSupport)
        {
            _changeSupport.removePropertyChangeListener(listener);
        }
    }

    protected void firePropertyChange(String propertyName)
    {
        synchronized (_changeSupport)
        {
            // Old and new values are both null, so PropertyChangeSupport delivers the event on
            // every call, never treating it as unchanged.
            _changeSupport.firePropertyChange(propertyName, null, null);
        }
    }

    /**
     * Reads all seeds from the default repository but removes them through _repo. Each transform
     * seed whose URL has no hub item loses its stored certificates, its URL in the server registry
     * and its repository entry.
     */
    private void removeSeedsForMissingHubItems()
    {
        TransformSeed[] seeds = TransformSeedRepository.getDefault().getAll();
        for (TransformSeed seed : seeds)
        {
            FastURL url = seed.getUrl();
            String seedUrl = url.toString();
            HubSeedDescriptor hubSeed = getHubSeed(seedUrl);
            if(hubSeed == null)
            {
                //Remove transform only
                ServerCertificates.getDefault().remove(seedUrl);
                TransformServerRegistry serverRegistry = TransformServerRegistry.getDefault();
                serverRegistry.removeSeedUrl(seedUrl);
                _repo.remove(url);
            }
        }
    }
}
