/*
 * Brings locally registered transform servers, transform descriptors, transform sets, entities,
 * discovery items and OAuth web services in line with the listings returned by hub seed discovery.
 * getNew trims each listing in place down to content that is not already registered, and update
 * writes the listings into the shared default registries. removeMissing and removeMissingServers
 * prune transforms and servers that the seeds no longer report. All state lives in default
 * singletons such as TransformServerRegistry, TransformRepositoryRegistry, TransformSetRepository,
 * PublicWebServices and IconRegistry. update expects a server info to be registered already for
 * each listing's base URL, which is what updateServers does.
 */
package com.dalnono.elnero.transform.discovery.impl;

import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryProvider;
import com.dalnono.elnero.discovery.DiscoveryEntityMerger;
import com.dalnono.elnero.discovery.DiscoveryItems;
import com.dalnono.elnero.discovery.DiscoveryMergingRules;
import com.dalnono.elnero.discovery.DiscoveryProvider;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.IconUtils;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.VirtualIcon;
import com.dalnono.elnero.pws.api.PublicWebService;
import com.dalnono.elnero.pws.api.PublicWebServices;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformServerReference;
import com.dalnono.elnero.transform.discovery.TransformUpdater;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Stateless apart from the logger; every method reads and writes the default registries, so
 * results depend on what earlier calls left in them.
 */
public class DefaultTransformUpdater extends TransformUpdater {

    private static final Logger LOGGER = Logger.getLogger(DefaultTransformUpdater.class.getName());

    /**
     * Drops transforms that a server used to offer but no longer lists. Example: the registered
     * server has A, B and C, and the listing reports A and C, so B is removed from the server's
     * transform names and from the repository registry.
     */
    @Override
    public void removeMissing(TransformServerListing[] listings) {
        // update the local list with other's transforms, look for missing
        TransformServerRegistry servers = TransformServerRegistry.getDefault();

        for (TransformServerListing listing : listings) {
            // Failed listings are skipped, so a server whose fetch failed keeps its known
            // transforms instead of losing all of them.
            if (!listing.isFailed()) {
                TransformServerInfo tas = servers.get(listing.getBaseUrl());
                if(tas != null) {
                    // Names are collected first and removed after the scan, because removing
                    // inside the loop over getTransforms would modify the collection being
                    // iterated.
                    Set<String> toRemove = new HashSet<>();

                    for (String transform : tas.getTransforms()) {
                        boolean found = false;
                        // Matching is by exact, case-sensitive name with a linear scan of the
                        // listing's descriptors for each known transform.
                        for (TransformDescriptor td : listing.getTransforms()) {
                            if (transform.equals(td.getName())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            toRemove.add(transform);
                        }
                    }

                    // setDirty is called even when nothing was removed.
                    tas.getTransforms().removeAll(toRemove);
                    tas.setDirty();

                    for (String transform : toRemove) {
                        TransformRepositoryRegistry.getDefault().removeTransform(transform);
                    }
                }
            }
        }
    }

    /**
     * Registers a new server info for unknown base URLs, or refreshes the v3 URL, protocol version
     * and seed association of a known one; the display name of an existing entry is not updated
     * here.
     */
    @Override
    public void updateServers(TransformServerListing[] listings) {
        TransformServerRegistry servers = TransformServerRegistry.getDefault();

        for (TransformServerListing listing : listings) {
            TransformServerInfo tas = servers.get(listing.getBaseUrl());
            if (tas == null) {
                tas = new TransformServerInfo(listing.getSeedUrl(), listing.getBaseUrl(), listing.getV3Url(), listing.getName());
            } else {
                tas.setV3Url(listing.getV3Url());
                tas.addSeedUrl(listing.getSeedUrl());
                tas.setProtocolVersion(listing.getProtocolVersion());
            }
            // put runs for both branches, so new entries are added and refreshed ones are stored
            // again.
            servers.put(tas);
        }
    }

    /**
     * Groups the references into seed URL to set of base URLs, then detaches each registered
     * server from every seed whose report omits it. Seeds that reported nothing are left alone.
     * Example: server X has seeds s1 and s2, and s1 now lists only Y, so X loses s1 and is kept
     * through s2; once s2 also omits X, X has no seeds and is removed.
     */
    @Override
    public void removeMissingServers(TransformServerReference[] servers) {
        Map<String, Set<FastURL>> serversBySeed = Arrays.stream(servers).collect(Collectors.groupingBy(
                TransformServerReference::getSeedUrl,
                Collectors.mapping(TransformServerReference::getBaseUrl, Collectors.toSet())
        ));

        TransformServerRegistry registry = TransformServerRegistry.getDefault();

        // Iterates over a copy because registry.remove may be called inside the loop.
        ArrayList<TransformServerInfo> allServers = new ArrayList<>(registry.getAll());
        for (TransformServerInfo server : allServers) {
            // Copied because removeSeedUrl changes the server's own seed list during this loop.
            List<String> seedUrls = new ArrayList<>(server.getSeedUrls());
            for (String seedUrl : seedUrls) {
                Set<FastURL> seedServers = serversBySeed.get(seedUrl);
                if (seedServers != null) {
                    FastURL serverUrl = server.getUrl();
                    if (!seedServers.contains(serverUrl)) {
                        server.removeSeedUrl(seedUrl);

                        // Remove if there aren't any seed urls left
                        if (server.getSeedUrls().isEmpty()) {
                            LOGGER.log(Level.INFO, "Removing server since it is no longer associated with any seeds: {0}", serverUrl);
                            registry.remove(serverUrl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies each listing in a fixed order: server metadata, descriptors, new sets, set
     * membership, entities, discovery items and finally authenticators.
     */
    @Override
    public void update(HubSeedDescriptor hubSeed, TransformServerListing[] listings, DiscoveryMergingRules rules) throws IOException {
        TransformServerRegistry servers = TransformServerRegistry.getDefault();

        for (TransformServerListing listing : listings) {
            HubSeedDescriptor seed = hubSeed;
            // With no hub seed given, each listing resolves its own seed from its seed URL; the
            // lookup may still yield null, which the helpers tolerate.
            if (seed == null) {
                seed = HubSeedRegistry.getDefault().getHubSeed(listing.getSeedUrl());
            }
            // tas is dereferenced in updateTas, so the server must already be registered, as
            // updateServers does.
            TransformServerInfo tas = servers.get(listing.getBaseUrl());
            updateTas(seed, tas, listing);
            servers.put(tas);

            updateDescriptors(seed, listing.getTransforms());
            // New sets are stored before membership is added; in the reverse order updateSets
            // would create an empty set of that name, and createNewSets would then skip the
            // listing's definition because the name already exists.
            createNewSets(listing.getSets());
            updateSets(listing.getTransforms());
            updateEntities(listing.getEntities(), rules);
            updateMtzItems(listing.getMtzDiscoveryItems());
            // Runs after updateDescriptors, so the Remote repository read in getAuthenticatorNames
            // already holds this listing's descriptors.
            updateAuthenticators(seed, listing.getTransforms(), listing.getPublicWebServices());
        }

        // Cleanup runs once after all listings are applied, not once per listing.
        for (MtzDiscoveryProvider mtzDiscoveryProvider : MtzDiscoveryProvider.getAll()) {
            mtzDiscoveryProvider.cleanup();
        }
    }

    /**
     * Copies the listing's metadata onto the server, stamps the sync time with the current clock,
     * and adds every transform name. When a seed is known, each other hub seed already registered
     * for the same transform is recorded in the listing's duplicate transforms.
     */
    private static void updateTas(HubSeedDescriptor hubSeed, TransformServerInfo tas, TransformServerListing listing) {
        tas.setAuthentication(listing.getAuthentication());
        tas.setDescription(listing.getDescription());
        tas.setDisplayName(listing.getName());
        tas.setLastSync(new Date(System.currentTimeMillis()));
        tas.setProtocolVersion(listing.getProtocolVersion());

        for (TransformDescriptor td : listing.getTransforms()) {
            if (hubSeed != null) {
                List<HubSeedDescriptor> hubSeeds = HubSeedRegistry.getDefault().getHubSeeds(td);
                for (HubSeedDescriptor hs : hubSeeds) {
                    if (!hubSeed.equals(hs)) {
                        listing.getDuplicateTransforms().put(td, hs);
                    }
                }
            }

            // Names are only added here; stale names are dropped separately by removeMissing.
            tas.getTransforms().add(td.getName());
        }
    }

    /**
     * Merges each spec into the entity registry under the rules' entity rule and removes from the
     * caller's set every spec for which merge returns false, so the listing's set is narrowed in
     * place.
     */
    private void updateEntities(Set<ElneroEntitySpec> otherSpecs, DiscoveryMergingRules rules) {
        EntityRegistry registry = EntityRegistry.getDefault();
        Iterator<ElneroEntitySpec> itr = otherSpecs.iterator();
        while (itr.hasNext()) {
            ElneroEntitySpec newSpec = itr.next();
            boolean isNew = DiscoveryEntityMerger.merge(registry, newSpec, rules.getEntityRule());
            if (!isNew) {
                itr.remove();
            }
        }
    }

    /**
     * Lets each group's own provider apply it, then removes groups that are empty afterwards from
     * the listing's set.
     */
    private void updateMtzItems(Set<DiscoveryItems> otherItems) {
        Iterator<DiscoveryItems> itr = otherItems.iterator();
        while (itr.hasNext()) {
            DiscoveryItems mtzItems = itr.next();
            DiscoveryProvider provider = mtzItems.getProvider();
            provider.apply(mtzItems);
            if (mtzItems.isEmpty()) {
                itr.remove();
            }
        }
    }

    /**
     * Stores every descriptor in the Remote repository, creating that repository if needed. When
     * the seed has a help transform URL, the placeholder is filled with the transform name; for
     * example "docs/${transformId}" for transform "ToPhone" becomes "docs/ToPhone".
     */
    private void updateDescriptors(HubSeedDescriptor hubSeed, Set<TransformDescriptor> transforms) throws IOException {
        TransformRepository repository = TransformRepositoryRegistry.getDefault().getOrCreateRepository("Remote");
        for (TransformDescriptor descriptor : transforms) {
            if (hubSeed != null && hubSeed.getHelp() != null) {
                String transformUrl = hubSeed.getHelp().getTransformUrl();
                if (transformUrl != null) {
                    descriptor.setHelpUrl(transformUrl.replace("${transformId}", descriptor.getName()));
                }
            }

            repository.put(descriptor);
        }
    }

    /**
     * Adds only sets whose name is not yet in the repository, so an existing set of the same name
     * is never overwritten by the listing's version.
     */
    private void createNewSets(Set<TransformSet> sets) throws IOException {
        TransformSetRepository repository = TransformSetRepository.getDefault();
        for (TransformSet set : sets) {
            if (!repository.contains(set.getName())) {
                repository.put(set);
            }
        }
    }

    /**
     * Adds each descriptor to each of its default sets, creating a set that does not exist yet.
     * Example: descriptor T with default sets S1 and S2 ends up in both, and the set is put back
     * after each addition.
     */
    private void updateSets(Set<TransformDescriptor> transforms) throws IOException {
        TransformSetRepository repository = TransformSetRepository.getDefault();
        for (TransformDescriptor descriptor : transforms) {
            for (String setName : descriptor.getDefaultSets()) {
                TransformSet set = repository.get(setName);
                if (set == null) {
                    set = new TransformSet(setName);
                }
                set.addTransform(descriptor.getName());
                repository.put(set);
            }
        }
    }

    /**
     * Filters listings to what is new; the listing objects themselves are modified in place. For a
     * server already registered, only transforms that differ from the registered copy, non-empty
     * provider-merged discovery groups and web services whose name is not yet registered are kept.
     * Listings from unknown servers keep everything. A listing is returned only if any of the
     * three parts is non-empty.
     */
    @Override
    public TransformServerListing[] getNew(TransformServerListing[] listings, DiscoveryMergingRules rules) {
        List<TransformServerListing> remaining = new ArrayList<TransformServerListing>();
        TransformServerRegistry servers = TransformServerRegistry.getDefault();
        TransformRepositoryRegistry transformRegistry = TransformRepositoryRegistry.getDefault();

        for (TransformServerListing listing : listings) {
            FastURL source = listing.getBaseUrl();
            LOGGER.log(Level.INFO, "server: {0}", source);
            TransformServerInfo tas = servers.get(source);
            Set<TransformDescriptor> transforms = listing.getTransforms();
            Set<DiscoveryItems> mtzItems = listing.getMtzDiscoveryItems();
            Map<PublicWebService, String> services = listing.getPublicWebServices();
            if (tas != null) {
                int transformDiscovered = transforms.size();
                // The descriptors are snapshotted into an array because the same set is cleared
                // and refilled with the survivors.
                TransformDescriptor[] descriptors = transforms.toArray(new TransformDescriptor[transforms.size()]);
                transforms.clear();
                for (TransformDescriptor desc : descriptors) {
                    TransformDescriptor registeredDesc = transformRegistry.findTransform(desc.getName());
                    if (!desc.isCopy(registeredDesc)) {
                        transforms.add(desc);
                    }
                }
                int transformsNew = transforms.size();
                LOGGER.log(Level.INFO, "  {0}/{1} Transforms", new Object[]{transformsNew, transformDiscovered});

                {
                    // Copied before clearing for the same reason; the listing's set is refilled
                    // with the provider results.
                    Set<DiscoveryItems> newMtzItems = new HashSet<DiscoveryItems>(mtzItems);
                    mtzItems.clear();
                    for (DiscoveryItems items : newMtzItems) {
                        DiscoveryProvider provider = items.getProvider();
                        int itemsDiscovered = items.size();
                        // The provider's returned group replaces the original, and the log shows
                        // kept over discovered, for example "3/10" followed by the description.
                        items = provider.getNewAndMerged(items);
                        int itemsNew = items.size();
                        LOGGER.log(Level.INFO, "  {0}/{1} {2}", new Object[]{itemsNew, itemsDiscovered, items.getDescription()});
                        if (!items.isEmpty()) {
                            mtzItems.add(items);
                        }
                    }
                }

                Map<PublicWebService, String> newServices = new HashMap<PublicWebService, String>(services);
                services.clear();
                PublicWebServices servicesRegistry = PublicWebServices.getDefault();
                for (Map.Entry<PublicWebService, String> entry : newServices.entrySet()) {
                    // A service counts as new only when no registered service has its name.
                    if (servicesRegistry.get(entry.getKey().getName()) == null) {
                        services.put(entry.getKey(), entry.getValue());
                    }
                }
                LOGGER.log(Level.INFO, "  {0}/{1} Services", new Object[]{services.size(), newServices.size()});
            }
            if (!transforms.isEmpty() || !mtzItems.isEmpty() || !services.isEmpty()) {
                remaining.add(listing);
            }
        }

        return remaining.toArray(new TransformServerListing[remaining.size()]);
    }

    /**
     * Narrows the listing's web services to those named as an authenticator by some transform,
     * then imports what is left as OAuth services.
     */
    private void updateAuthenticators(HubSeedDescriptor hubSeed, Set<TransformDescriptor> transforms, Map<PublicWebService, String> publicWebServices) throws IOException {
        Set<String> authenticators = getAuthenticatorNames(transforms);
        removeMissing(publicWebServices, authenticators);
        String type = "OAuth";
        importAuthenticators(hubSeed, type, publicWebServices);
    }

    /**
     * Collects non-empty authenticator names from the listing's transforms and from all
     * definitions in the Remote and Local repositories.
     */
    private Set<String> getAuthenticatorNames(Set<TransformDescriptor> transforms) {
        Set<String> authenticators = new HashSet<String>();
        for (TransformDescriptor td : transforms) {
            String auth = td.getAuthenticator();
            if (!StringUtilities.isNullOrEmpty(auth)) {
                authenticators.add(auth);
            }
        }

        // getRepository may return null here; getAuthenticators treats a null repository as
        // contributing no names.
        TransformRepository repository = TransformRepositoryRegistry.getDefault().getRepository("Remote");
        authenticators.addAll(getAuthenticators(repository));
        repository = TransformRepositoryRegistry.getDefault().getRepository("Local");
        authenticators.addAll(getAuthenticators(repository));

        return authenticators;
    }

    private Set<String> getAuthenticators(TransformRepository repository) {
        Set<String> auths = new HashSet<String>();
        if (repository != null) {
            for (TransformDefinition transform : repository.getAll()) {
                String auth = transform.getAuthenticator();
                if (!StringUtilities.isNullOrEmpty(auth)) {
                    auths.add(auth);
                }
            }
        }
        return auths;
    }

    /**
     * Removes, through the iterator, every entry whose service name is not in the authenticator
     * set, so the caller's map is modified in place.
     */
    private void removeMissing(Map<PublicWebService, String> publicWebServices, Set<String> authenticators) {
        Set<Map.Entry<PublicWebService, String>> entrySet = publicWebServices.entrySet();
        Iterator<Map.Entry<PublicWebService, String>> itr = entrySet.iterator();
        while (itr.hasNext()) {
            PublicWebService pws = itr.next().getKey();
            String name = pws.getName();
            if (!authenticators.contains(name)) {
                itr.remove();
            }
        }
    }

    /**
     * For each service, assigns a derived icon name, imports the image carried as the entry's
     * value, and replaces the registered service of that type and name. Entries for which replace
     * returns false are removed, leaving the map with only the accepted services. The icon is
     * imported before replace is attempted.
     */
    private void importAuthenticators(HubSeedDescriptor hubSeed, String type, Map<PublicWebService, String> publicWebServices) throws IOException {
        PublicWebServices services = PublicWebServices.getDefault();
        Iterator<Map.Entry<PublicWebService, String>> itr = publicWebServices.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<PublicWebService, String> entry = itr.next();
            PublicWebService pws = entry.getKey();
            String iconName = getIconName(pws);
            pws.setIconName(iconName);
            String imageBase64 = entry.getValue();
            importIcon(hubSeed, iconName, imageBase64);
            
            if(!services.replace(type, pws.getName(), pws)) {
                itr.remove();
            }
        }
    }

    /**
     * Replaces the icon of this name in the "Accounts" category. The hub items of a previous icon
     * carry over, and the current seed's name is added.
     */
    private void importIcon(HubSeedDescriptor hubSeed, String iconName, String imageBase64) throws IOException  {
        String iconCategory = "Accounts";
        IconRegistry iconRegistry = IconRegistry.getDefault();
        Optional<RegistryIcon> iconOpt = iconRegistry.findRegistryIcon(new VirtualIcon(iconCategory, iconName));
        
        // A LinkedHashSet keeps the carried-over hub items in order and stops the seed name from
        // being listed twice.
        Set<String> hubItems = new LinkedHashSet<>();
        if (iconOpt.isPresent()) {
            RegistryIcon icon = iconOpt.get();
            iconRegistry.remove(icon);
            hubItems.addAll(icon.getHubItems());
        }
        BufferedImage image = ImageUtils.base64Decode(imageBase64);
        // A null result from the Base64 decode is logged and no icon is added.
        if (image != null) {
            Map<IconSize, Image> sizedIcons = IconUtils.createSizedIcons(image);
            RegistryIcon icon = iconRegistry.addFromImages(iconCategory, iconName, sizedIcons);

            if (hubSeed != null) {
                hubItems.add(hubSeed.getName());
            }
            iconRegistry.setHubItems(icon, hubItems);
        } else {
            String seedName = hubSeed != null ? hubSeed.getDisplayName() : null;
            LOGGER.log(Level.SEVERE, String.format("Base64 decoding failed for hub seed %s icon %s", seedName, iconName));
        }
    }
    
    /**
     * Appends ".discovered.icon" to the service name and then makes the result a valid icon name;
     * for example "MyAuth" becomes "MyAuth.discovered.icon" before validation.
     */
    private String getIconName(PublicWebService service) {
        String iconName = service.getName() + ".discovered.icon";
        return IconUtils.makeValidIconName(iconName);
    }

    /**
     * Removes transform sets which are no longer suggested by the hubseed
     * discovery response.
     *
     * @param transformServerListing
     * @throws IOException
     */
    private void cleanSets(TransformServerListing transformServerListing) throws IOException {

        Set<TransformDescriptor> transforms = transformServerListing.getTransforms();
        TransformSetRepository repositorySets = TransformSetRepository.getDefault();

        // Name lookup for the listing's transforms; later duplicates of a name overwrite earlier
        // ones.
        Map<String, TransformDescriptor> transformDescriptorMap = new HashMap<>();
        for (TransformDescriptor transformDescriptor : transforms) {
            transformDescriptorMap.put(transformDescriptor.getName(), transformDescriptor);
        }

        // Set names count as suggested if they appear in the listing's sets or among the items of
        // a discovery group described as "Transform Sets", compared ignoring case.
        Set<String> setNamesFromListing = new HashSet<>();
        for (TransformSet listingSet : transformServerListing.getSets()) {
            setNamesFromListing.add(listingSet.getName());
        }

        for (DiscoveryItems discoveryItem : transformServerListing.getMtzDiscoveryItems()) {
            if (discoveryItem.getDescription().equalsIgnoreCase("Transform Sets")) {
                setNamesFromListing.addAll(discoveryItem.getItemNames());
            }
        }

        for (TransformSet set : repositorySets.allSets()) {
            // Custom sets are never considered for removal.
            if (!set.isCustom()) {
                boolean toDelete = true;
                boolean setExistsInDiscoveryResponse = false;
                boolean setRelatedToHubItem = false;

                // Only the first transform in the set that belongs to the listing decides the
                // outcome, since both branches below leave the loop. Sets that contain none of the
                // listing's transforms stay untouched.
                for (String transformName : set.getAllTransforms()) {
                    if (null == transformDescriptorMap.get(transformName)) {
                        continue;
                    }

                    setRelatedToHubItem = true;
                    setExistsInDiscoveryResponse = setNamesFromListing.contains(set.getName());

                    if (setExistsInDiscoveryResponse) {
                        toDelete = false;
                        break;
                    }

                    if (setRelatedToHubItem) {
                        break; //no need to continue searching
                    }
                }

                // Example: a non-custom set holding transform T from this listing, whose name is
                // not among the suggested names, is removed.
                if (setRelatedToHubItem && !setExistsInDiscoveryResponse && toDelete) {
                    repositorySets.remove(set.getName());
                }
            }
        }
    }
}
