/*
 * Merges discovered transform server listings into the application's default registries. getNew
 * trims each listing down to what is new compared with servers already known, and updateServers
 * creates or extends server records. update then writes server metadata, transform descriptors,
 * sets, entities, discovery items and web-service authenticators into the shared singletons, and
 * removeMissing drops transform names a server no longer offers. Several steps prune the listing's
 * own collections in place, so later steps and callers see the reduced contents. update reads each
 * server record without a null check, so updateServers must already have registered the listing's
 * base URL.
 */
package com.dalnono.elnero.transform.discovery.impl;

import com.dalnono.elnero.archive.mtz.discover.DiscoveryEntityMerger;
import com.dalnono.elnero.archive.mtz.discover.DiscoveryMergingRules;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryItems;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryProvider;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.IconUtils;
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
import com.dalnono.elnero.transform.discovery.TransformUpdater;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultTransformUpdater extends TransformUpdater{
    private static final Logger LOGGER = Logger.getLogger(DefaultTransformUpdater.class.getName());

    public DefaultTransformUpdater() {
    }
    
    @Override
    public void removeMissing(TransformServerListing[] listings){
        TransformServerRegistry serverReg = TransformServerRegistry.getDefault();
        for (TransformServerListing listing : listings) {
            TransformServerInfo tas = serverReg.get(listing.getBaseUrl());
            if(tas != null){
                // Names are gathered first and removed afterwards so the collection being iterated
                // is not modified inside its own loop.
                Set<String> remove = new HashSet<String>();
                for (String transform : tas.getTransforms()) {
                    boolean found = false;
                    for (TransformDescriptor td : listing.getTransforms()) {
                        if(transform.equals(td.getName())){
                            found = true;
                            break;
                        }
                    }
                    if(!found){
                        remove.add(transform);
                    }
                }
                
                tas.getTransforms().removeAll(remove);
            }
        }
    }
    
    @Override
    public void updateServers(TransformServerListing[] listings){
        TransformServerRegistry serverReg = TransformServerRegistry.getDefault();
        for (TransformServerListing listing : listings) {
            TransformServerInfo tas = serverReg.get(listing.getBaseUrl());
            // A new record takes the seed URL, base URL and name; an existing one only gains the
            // seed URL. put runs in both cases so new records get stored.
            if(tas == null){
                tas = new TransformServerInfo(listing.getSeedUrl(), listing.getBaseUrl(), listing.getName());
            }else{
                tas.addSeedUrl(listing.getSeedUrl());
            }
            serverReg.put(tas);
        }
    }
    
    @Override
    public void update(HubSeedDescriptor hc, TransformServerListing[] listings, DiscoveryMergingRules options) throws IOException {
        TransformServerRegistry serverReg = TransformServerRegistry.getDefault();
        for (TransformServerListing listing : listings) {
            TransformServerInfo tas = serverReg.get(listing.getBaseUrl());
            // tas comes straight from the registry, so the record must already exist for this base
            // URL.
            updateTas(hc, tas, listing);
            serverReg.put(tas);
            updateDescriptors(listing.getTransforms());
            // Listing sets are stored before updateSets adds transforms; reversed, updateSets
            // would create an empty set under the same name and createNewSets would then skip the
            // listing's version.
            createNewSets(listing.getSets());
            updateSets(listing.getTransforms());
            updateEntities(listing.getEntities(), options);
            updateMtzItems(listing.getMtzDiscoveryItems());
            // Runs after updateDescriptors, so the name scan over the Remote repository already
            // includes this listing's descriptors.
            updateAuthenticators(listing.getTransforms(), listing.getPublicWebServices());
        }
    }

    /**
     * Copies listing metadata, stamps the current time as last sync and adds every transform name
     * to the record.
     */
    private static void updateTas(HubSeedDescriptor hc, TransformServerInfo tas, TransformServerListing listing) {
        tas.setAuthentication(listing.getAuthentication());
        tas.setDescription(listing.getDescription());
        tas.setDisplayName(listing.getName());
        tas.setLastSync(new Date(System.currentTimeMillis()));
        tas.setProtocolVersion(listing.getProtocolVersion());
                
        for(TransformDescriptor td : listing.getTransforms()){
            // With a hub seed given, each other registered owner of the same descriptor is
            // recorded in the listing's duplicate map.
            if (hc != null) {
                List<HubSeedDescriptor> owners = HubSeedRegistry.getDefault().getHubSeeds(td);
                for (HubSeedDescriptor owner : owners) {
                    if (!hc.equals(owner)) {
                        listing.getDuplicateTransforms().put(td, owner);
                    }
                }
            }
            tas.getTransforms().add(td.getName());
        }
    }

    /**
     * Specs the merger rejects under the entity rule are removed through the iterator, leaving the
     * listing's set with only merged specs.
     */
    private void updateEntities(Set<ElneroEntitySpec> specs, DiscoveryMergingRules options) {
        EntityRegistry registry = EntityRegistry.getDefault();
        for (Iterator<ElneroEntitySpec> it = specs.iterator(); it.hasNext();) {
            ElneroEntitySpec spec = it.next();
            if(!DiscoveryEntityMerger.merge(registry, spec, options.getEntityRule())){
                it.remove();
            }
        }
    }

    private void updateMtzItems(Set<MtzDiscoveryItems> items) {
        for (Iterator<MtzDiscoveryItems> it = items.iterator(); it.hasNext();) {
            MtzDiscoveryItems item = it.next();
            MtzDiscoveryProvider provider = item.getProvider();
            // Each item is applied by its own provider; items left empty afterwards are removed
            // from the listing.
            provider.apply(item);
            if(item.isEmpty())
                it.remove();
        }
    }

    private void updateDescriptors(Set<TransformDescriptor> descriptors) throws IOException {
        // The Remote repository is created if absent, and every descriptor is put into it.
        TransformRepository repo = TransformRepositoryRegistry.getDefault().getOrCreateRepository("Remote");
        for (TransformDescriptor descriptor : descriptors) {
            repo.put(descriptor);
        }
    }
    
    /**
     * Only sets whose name is not yet registered are stored; existing sets keep their current
     * content.
     */
    private void createNewSets(Set<TransformSet> sets) throws IOException {
        TransformSetRepository reg = TransformSetRepository.getDefault();
        for (TransformSet set : sets) {
            if(!reg.contains(set.getName())){
                reg.put(set);
            }
        }
    }

    /**
     * For each default set name of each descriptor, fetches or creates the set, adds the transform
     * name and stores it. Example: descriptor X with default sets S1 (existing) and S2 (absent)
     * adds X to S1 and creates S2 holding X.
     */
    private void updateSets(Set<TransformDescriptor> descriptors) throws IOException {
        TransformSetRepository reg = TransformSetRepository.getDefault();
        for (TransformDescriptor descriptor : descriptors) {
            for (String defaultSet : descriptor.getDefaultSets()) {
                TransformSet set = reg.get(defaultSet);
                if(set == null){
                    set = new TransformSet(defaultSet);
                }
                set.addTransform(descriptor.getName());
                reg.put(set);
            }
        }
    }
    
    @Override
    public TransformServerListing[] getNew(TransformServerListing[] listings, DiscoveryMergingRules options){
        List<TransformServerListing> ret = new ArrayList<TransformServerListing>();
        
        TransformServerRegistry serverReg = TransformServerRegistry.getDefault();
        TransformRepositoryRegistry repoReg = TransformRepositoryRegistry.getDefault();

        for (TransformServerListing listing : listings) {
            FastURL baseUrl = listing.getBaseUrl();
            LOGGER.log(Level.INFO, "server: {0}", baseUrl);
            
            TransformServerInfo tas = serverReg.get(baseUrl);
            Set<TransformDescriptor> tds = listing.getTransforms();
            Set<MtzDiscoveryItems> mis = listing.getMtzDiscoveryItems();
            Map<PublicWebService, String> authenticators = listing.getPublicWebServices();
            if(tas != null){
                int tdtotal = tds.size();
                // The set is copied to an array and cleared so it can be refilled with non-copies
                // while the snapshot is iterated.
                TransformDescriptor[] tdsa = tds.toArray(new TransformDescriptor[tds.size()]);
                tds.clear();
                for (TransformDescriptor td : tdsa) {
                    TransformDefinition oldTd = repoReg.findTransform(td.getName());
                    // Descriptors that are copies of a definition already found by name are
                    // dropped.
                    if(!td.isCopy(oldTd)){
                        tds.add(td);
                    }
                }
                int tdcurrent = tds.size();
                // Logs kept over received, such as 3/5 when two of five descriptors were copies.
                LOGGER.log(Level.INFO, "  {0}/{1} Transforms", new Object[]{tdcurrent, tdtotal});
                
                Set<MtzDiscoveryItems> cmis = new HashSet<>(mis);                
                mis.clear();
                for (MtzDiscoveryItems mi : cmis) {
                    MtzDiscoveryProvider provider = mi.getProvider();
                    int total = mi.size();
                    // The provider may return a different object, so the size is read before and
                    // after for the log, and only the returned result is kept.
                    mi = provider.getNewAndMerged(mi);
                    int current = mi.size();
                    LOGGER.log(Level.INFO, "  {0}/{1} {2}", new Object[]{current, total, mi.getDescription()});
                    if(!mi.isEmpty()){
                        mis.add(mi);
                    }
                }
                
                Map<PublicWebService, String> ca = new HashMap<>(authenticators);
                authenticators.clear();
                PublicWebServices pws = PublicWebServices.getDefault();
                for (Map.Entry<PublicWebService, String> entry : ca.entrySet()) {
                    PublicWebService pw = entry.getKey();
                    String name = pw.getName();
                    // Services whose name is already registered are dropped; only unknown names
                    // remain.
                    if(pws.get(name) == null){
                        authenticators.put(entry.getKey(), entry.getValue());
                    }
                }
                LOGGER.log(Level.INFO, "  {0}/{1} Services", new Object[]{authenticators.size(), ca.size()});
            }
            // Example: a known server whose descriptors are all copies and which has no items or
            // services is left out of the result.
            if (!tds.isEmpty() || !mis.isEmpty() || !authenticators.isEmpty()) {
                ret.add(listing);
            }
        }

        return ret.toArray(new TransformServerListing[ret.size()]);
    }
    

    /**
     * Keeps only services whose name some transform uses as its authenticator, then imports them
     * under OAuth.
     */
    private void updateAuthenticators(Set<TransformDescriptor> descriptors, Map<PublicWebService, String> authenticators) throws IOException {
        Set<String> names = getAuthenticatorNames(descriptors);
        removeMissing(authenticators, names);
        importAuthenticators("OAuth", authenticators);
    }

    /**
     * Authenticator names come from the listing's descriptors plus every definition in the Remote
     * and Local repositories; null or empty names are skipped.
     */
    private Set<String> getAuthenticatorNames(Set<TransformDescriptor> descriptors) {
        Set<String> names = new HashSet<String>();
        for (TransformDescriptor descriptor : descriptors) {
            String authenticator = descriptor.getAuthenticator();
            if(!StringUtilities.isNullOrEmpty(authenticator)){
                names.add(authenticator);
            }
        }
        
        names.addAll(getAuthenticators(TransformRepositoryRegistry.getDefault().getRepository("Remote")));
        names.addAll(getAuthenticators(TransformRepositoryRegistry.getDefault().getRepository("Local")));
        
        return names;
    }

    private Set<String> getAuthenticators(TransformRepository trans) {
        Set<String> names = new HashSet<String>();
        // getRepository may yield null here, unlike getOrCreateRepository, so a missing repository
        // contributes no names.
        if (trans != null) {
            for (TransformDefinition def : trans.getAll()) {
                String authenticator = def.getAuthenticator();
                if(!StringUtilities.isNullOrEmpty(authenticator)){
                    names.add(authenticator);
                }
            }
        }
        return names;
    }

    private void removeMissing(Map<PublicWebService, String> authenticators, Set<String> names) {
        Iterator<Map.Entry<PublicWebService, String>> it = authenticators.entrySet().iterator();
        while (it.hasNext()) {
            PublicWebService pws = it.next().getKey();
            // Entries whose service name is not among the used authenticator names are removed
            // through the iterator.
            boolean found = names.contains(pws.getName());
            if(!found){
                it.remove();
            }
        }
    }

    private void importAuthenticators(String oAuth1, Map<PublicWebService, String> authenticators) throws IOException {
        PublicWebServices pws = PublicWebServices.getDefault();
        Iterator<Map.Entry<PublicWebService, String>> it = authenticators.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<PublicWebService, String> entry = it.next();
            PublicWebService service = entry.getKey();
            // The icon name is set on the service before replace, so the stored service already
            // refers to its icon.
            String iconName = getIconName(service);
            service.setIconName(iconName);
            // When replace succeeds the icon is imported from the entry's encoded value; otherwise
            // the entry is removed, leaving the map with only replaced services.
            if(pws.replace(oAuth1, service.getName(), service)){
                importIcon(iconName, entry.getValue());  
            }else{
                it.remove();
            }
        }
    }

    private void importIcon(String iconName, String encoded) throws IOException {
        IconRegistry iconReg = IconRegistry.getDefault();
        // An existing icon of that name is kept; otherwise the Base64 text is decoded and sized
        // icons are added under the Accounts category.
        if (!iconReg.exists(iconName)) {
            byte[] imgBytes = ImageUtils.base64Decode(encoded);
            iconReg.add("Accounts", iconName, IconUtils.createSizedIcons(imgBytes));
        }
    }

    private String getIconName(PublicWebService service) {
        // The service name gets a fixed suffix, then makeValidIconName turns it into a usable icon
        // name.
        String name = service.getName() + ".discovered.icon";
        return IconUtils.makeValidIconName(name);
    }
}
