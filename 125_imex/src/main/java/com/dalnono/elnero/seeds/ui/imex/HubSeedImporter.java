/*
 * Imports hub seeds, with their transform seeds, transform servers and transforms, from an archive
 * reader or from a previous user directory, and applies a selected subset to the running
 * registries. Both load paths collect transform seeds, hub seed descriptors and a TransformConfig,
 * then pass them to createConfig. createConfig pairs each transform seed with a hub seed of the
 * same name and filters the pairs through license and registry checks. applyConfig walks the
 * selected hub seeds: it adds or overwrites them in HubSeedRegistry, registers their servers in
 * TransformServerRegistry, pushes matching transforms through TransformImporter, and copies
 * transform values that agree across transforms into the hub seed's global settings. The installed
 * flag in HubSeedSettings decides whether a seed gets a full server and transform import or only a
 * refresh of transforms already on its installed servers.
 */
package com.dalnono.elnero.seeds.ui.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;
import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.A;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.DefaultHubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.manager.imex.seeds.SeedConfig;
import com.dalnono.elnero.transform.manager.imex.seeds.SeedImporter;
import com.dalnono.elnero.transform.manager.imex.seeds.TransformSeedEntryFactory;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformConfig;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformImporter;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.util.Utilities;

/**
 * applyConfig casts its argument to HubSeedConfig, so it only accepts configs built by
 * createConfig in this class.
 */
public class HubSeedImporter extends ConfigImporter {

    @Override
    public Config loadConfig(ElneroArchiveReader reader) throws IOException {
        EntryFactory<TransformSeed> seedFactory = new TransformSeedEntryFactory();
        List<TransformSeed> seeds = reader.readAll(seedFactory, "Graph1");
        HubSeedDescriptorEntryFactory hubSeedFactory = new HubSeedDescriptorEntryFactory();
        List<HubSeedDescriptor> hubSeeds = reader.readAll(hubSeedFactory, "Graph1");

        TransformImporter seedToTransformImporter = new TransformImporter();
        TransformConfig transformConfig = (TransformConfig) seedToTransformImporter.loadConfig(reader);
        if (transformConfig != null) {
            TransformServerInfo[] servers = transformConfig.getServers();
            // The cast needs getAll to return an array whose runtime type is
            // TransformDescriptor[]; any other array type throws ClassCastException here.
            TransformDescriptor[] transforms = (TransformDescriptor[]) transformConfig.getAll();

            return createConfig(seeds, hubSeeds, servers, transforms);
        }

        return null;
    }
    
    @Override
    public Config loadPreviousConfig(FileObject userDir) throws IOException {
        SeedImporter seedImporter = new SeedImporter();
        SeedConfig seedConfig = (SeedConfig) seedImporter.loadPreviousConfig(userDir);
        List<TransformSeed> seeds = seedConfig == null ? Collections.<TransformSeed>emptyList() : Arrays.asList(seedConfig.getSelected());
        DefaultHubSeedRegistry registry = new DefaultHubSeedRegistry(userDir);
        HubSeeds hubSeedss = registry.loadSeeds();
        List<HubSeedDescriptor> hubSeeds = hubSeedss.getSeeds();

        TransformImporter seedToTransformImporter = new TransformImporter();
        TransformConfig transformConfig = (TransformConfig) seedToTransformImporter.loadPreviousConfig(userDir);
        if (transformConfig != null) {
            TransformServerInfo[] servers = transformConfig.getServers();
            TransformDescriptor[] transforms = (TransformDescriptor[]) transformConfig.getAll();

            return createConfig(seeds, hubSeeds, servers, transforms);
        }

        return null;
    }
    
    private Config createConfig(List<TransformSeed> importSeeds, List<HubSeedDescriptor> importHubSeeds, 
                                TransformServerInfo[] servers, TransformDescriptor[] transforms){
        Map<HubSeedDescriptor, TransformSeed> map = new HashMap<HubSeedDescriptor, TransformSeed>();
        for (TransformSeed importSeed : importSeeds) {
            HubSeedDescriptor hubSeed = null;
            String seedName = importSeed.getName();
            for (HubSeedDescriptor importHubSeed : importHubSeeds) {
                if(seedName.equals(importHubSeed.getName())) {
                    hubSeed = importHubSeed;
                    break;
                }
            }
            
            // The mode is fetched again for every seed. When mode.Q() is true and a name matched,
            // a non-custom seed survives only if the installed registry has a seed with the same
            // name and URL, and a custom seed survives only if licensing.A.A accepts its name. In
            // every other case, a seed with no name match is looked up in the default registry
            // when licensing.A.A accepts its name. A matched seed is kept unchanged when mode.Q()
            // is false.
            A mode = LicenseManager.A().A(false);
            if(mode.Q() && hubSeed != null) {
                if(!hubSeed.isCustom()) {
                    HubSeeds installedSeeds = HubSeedRegistry.getDefault().getSeeds(false);
                    if(installedSeeds.getSeed(hubSeed.getName(), hubSeed.getHubSeedUrl()) == null) {
                        hubSeed = null;
                    }
                } else if(!com.dalnono.elnero.licensing.A.A(seedName)) {
                    // The custom hub seed is not allowed by the license
                    hubSeed = null;
                }
            } else if(hubSeed == null && com.dalnono.elnero.licensing.A.A(seedName)) {
                hubSeed = HubSeedRegistry.getDefault().getHubSeed(importSeed);
            }
            
            if(hubSeed != null) {
                // The descriptor is the key, so a later transform seed that resolves to an equal
                // descriptor replaces the earlier pairing.
                map.put(hubSeed, importSeed);
            }
        }
        
        // A null result means there is nothing to import, for example when every seed was rejected
        // by the checks above.
        if(map.isEmpty()) {
            return null;
        }
        
        // Every pair stays in the map, but only seeds for which exist returns false start out in
        // the selected list.
        List<HubSeedDescriptor> selected = new ArrayList<>();
        HubSeedInstalledInfo info = new HubSeedInstalledInfo();
        for (HubSeedDescriptor seed : map.keySet()) {
            if(!info.exist(seed)) {
                selected.add(seed);
            }
        }
        
        return new HubSeedConfig(map, selected, servers, transforms);
    }
    
    @Override
    public int applyConfig(Config config){
        HubSeedConfig seedConfig = (HubSeedConfig) config;
        HubSeeds registrySeeds = HubSeedRegistry.getDefault().getSeeds(false);
        HubSeedSettings settings = HubSeedSettings.getDefault();
        HubSeedDescriptor[] selected = (HubSeedDescriptor[]) seedConfig.getSelected();
        for (HubSeedDescriptor importHubSeed : selected) {
            TransformSeed transformSeed = seedConfig.getTransformSeed(importHubSeed);
            // The registry lookup uses both name and URL, so a seed with the same name at a
            // different URL falls into the not-in-registry branch.
            HubSeedDescriptor registrySeed = registrySeeds.getSeed(importHubSeed.getName(), importHubSeed.getHubSeedUrl());
            
            if(registrySeed != null) {
                // An installed custom seed is replaced by the imported descriptor. From then on
                // registrySeed points at the import, so the installed check and the server updates
                // below use the imported seed's URL.
                if(registrySeed.isCustom()) {
                    updateSeed(registrySeed, importHubSeed, transformSeed); //Overwrite installed custom seed
                    registrySeed = importHubSeed;
                }
                Set<TransformDescriptor> transformsUpdated = new HashSet<>();
                // For an installed seed, only transforms already on its installed servers are
                // refreshed. Otherwise its servers are registered as well.
                if(settings.isInstalled(registrySeed)) {
                    transformsUpdated.addAll(updateInstalledTxSettings(seedConfig, registrySeed));
                } else {
                    transformsUpdated.addAll(updateServersAndTransforms(seedConfig, registrySeed));
                }
                
                deriveHubSettingsFromTxSettings(importHubSeed, transformsUpdated);
            } else {
                // The new seed is first marked not installed. updateServersAndTransforms sets it
                // installed only if at least one import server lists the seed's URL.
                updateSeed(null, importHubSeed, transformSeed); // Add seed that is not in the registry
                
                registrySeed = importHubSeed;
                settings.setInstalled(registrySeed, false);
                updateServersAndTransforms(seedConfig, registrySeed);
            } 
        }
        
        return selected.length;
    }

    /**
     * For each property which belongs to the seed and which has the same value
     * for all transforms of the seed, this will set the same global transform
     * setting if the snapshot value for the hubSeed was null or the same as the
     * default.
     *
     * @param hubSeed New hub seed
     * @param transformsUpdated Transforms that were updated
     */
    private void deriveHubSettingsFromTxSettings(HubSeedDescriptor hubSeed, Set<TransformDescriptor> transformsUpdated) {
        // Nothing changes unless at least one transform was updated and the seed defines global
        // transform properties.
        if (!transformsUpdated.isEmpty()) {
            DisplayDescriptorCollection seedProps = HubSeedSettings.getDefault().getGlobalTransformProperties(hubSeed);
            if (seedProps != null) {
                DataSource hubSettings = HubSeedSettings.getDefault().getGlobalTransformSettings(hubSeed);
                Map<String, Object> seedSingleValueTxProps = getSeedPropsThatHaveSingleTxValue(seedProps, transformsUpdated);

                for (Map.Entry<String, Object> entry : seedSingleValueTxProps.entrySet()) {
                    String propName = entry.getKey();
                    DisplayDescriptor hubProperty = seedProps.get(propName);
                    Object oldValue = hubSettings.getValue(hubProperty);
                    // A hub value the user has changed from the default is kept. For example, with
                    // default 30, a hub value of 30 and all transforms at 60, the hub value
                    // becomes 60; with a hub value of 45 it stays 45. A null transform value is
                    // never written.
                    if (oldValue == null || Utilities.compareObjects(oldValue, hubProperty.getDefaultValue())) {
                        Object value = entry.getValue();
                        if (value != null) {
                            hubSettings.setValue(hubProperty, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns, for each seed property, the value shared by every updated TransformDefinition that
     * has that property. Other descriptor types are ignored. For example, x=1 in A and x=1 in B
     * keeps 1. Then x=2 in C removes the entry and records x in multiValueProps, so a later x=1 in
     * D cannot add it back. A property found on only one transform counts as single-valued.
     */
    private Map<String, Object> getSeedPropsThatHaveSingleTxValue(DisplayDescriptorCollection seedProps, Set<TransformDescriptor> transformsUpdated) {
        Set<String> multiValueProps = new HashSet<>();
        Map<String, Object> seedSingleValueTxProps = new HashMap<>();

        for (TransformDescriptor td : transformsUpdated) {
            if (td instanceof TransformDefinition) {
                TransformDefinition tx = (TransformDefinition) td;
                for (DisplayDescriptor property : tx.getProperties()) {
                    String propName = property.getName();
                    if (!multiValueProps.contains(propName) && seedProps.contains(propName)) {
                        Object value = tx.getValue(property);

                        if (!seedSingleValueTxProps.containsKey(propName)) {
                            seedSingleValueTxProps.put(propName, value);
                        } else {
                            Object previousValue = seedSingleValueTxProps.get(propName);
                            if (!Utilities.compareObjects(value, previousValue)) {
                                seedSingleValueTxProps.remove(propName);
                                multiValueProps.add(propName);
                            }
                        }
                    }
                }
            }
        }

        return seedSingleValueTxProps;
    }
    
    private Set<TransformDescriptor> updateServersAndTransforms(HubSeedConfig seedConfig, HubSeedDescriptor registrySeed){
        // Import servers whose seed URLs contain this seed's URL are registered, and the transform
        // names they report are collected. Those names are resolved against the config's
        // transforms and imported. The seed is marked installed only when some server matched;
        // otherwise the returned set is empty.
        Set<TransformDescriptor> txToUpdate = new HashSet<>();
        List<TransformServerInfo> importServers = getImportServers(seedConfig, registrySeed);
        
        if(!importServers.isEmpty()){
            Set<String> transformsToUpdate = new HashSet<>();
            
            for (TransformServerInfo importServer : importServers) {
                transformsToUpdate.addAll(updateServer(importServer, registrySeed));
            }
            
            // Names reported by an already-installed server that have no transform in the config
            // are dropped here, because only config transforms can match.
            txToUpdate.addAll(getTransforms(transformsToUpdate, seedConfig));
            
            updateTransforms(txToUpdate);
            
            HubSeedSettings.getDefault().setInstalled(registrySeed, true);
        }
        
        return txToUpdate;
    }
    
    /**
     * When a server with the same URL is already registered, that existing object gains the seed
     * URL and is stored again, and its own transform list is returned. Otherwise the imported
     * server is marked dirty, stored and its list returned.
     */
    private Set<String> updateServer(TransformServerInfo importServer, HubSeedDescriptor hubSeed){
        Set<String> transforms = new HashSet<>();
        
        TransformServerRegistry registry = TransformServerRegistry.getDefault();
        TransformServerInfo installedServer = registry.get(importServer.getUrl());
        if(installedServer != null){ // The server has already been added
            installedServer.addSeedUrl(hubSeed.getHubSeedUrl().getUrl());
            registry.put(installedServer);
            
            transforms.addAll(installedServer.getTransforms());
        } else { //The server does not exists, add it
            importServer.setDirty();
            registry.put(importServer);
            
            transforms.addAll(importServer.getTransforms());
        }
        
        return transforms;
    }
    
    private Set<TransformDescriptor> updateInstalledTxSettings(HubSeedConfig seedConfig, HubSeedDescriptor hubSeed){
        // Only transforms already listed by an installed server are updated; transforms that
        // appear only in the import are not added. Installed servers are those whose seed URLs
        // contain this seed's URL, matched to import servers with equals. The hub seed must have a
        // non-null URL here.
        TransformServerInfo[] importServers = seedConfig.getServers();
        List<TransformServerInfo> installedServers = getInstalledServers(hubSeed.getHubSeedUrl().getUrl());
        Set<TransformDescriptor> txToUpdate = new HashSet<>();
        
        for (TransformServerInfo installedServer : installedServers) {
            for (TransformServerInfo importServer : importServers) {
                if(installedServer.equals(importServer)){
                    List<TransformDescriptor> importTransforms = getImportTransforms(seedConfig, importServer);
                    for (TransformDescriptor importTransform : importTransforms) {
                        for (String transformName : installedServer.getTransforms()) {
                            if(transformName.equals(importTransform.getName())){
                                txToUpdate.add(importTransform);
                            }
                        }
                    }
                }
            }
        }
        
        updateTransforms(txToUpdate);
        
        return txToUpdate;
    }
    
    private void updateTransforms(Set<TransformDescriptor> txToUpdate){
        // Empty sets are skipped, and the rest go to TransformImporter in a single call.
        if(!txToUpdate.isEmpty()){
            TransformDescriptor[] transforms = txToUpdate.toArray(new TransformDescriptor[txToUpdate.size()]);
            TransformImporter transformImporter = new TransformImporter();
            transformImporter.updateTransforms(transforms);
        }
    }
    
    /**
     * A non-null registrySeed is removed first. The imported seed is then added only if no
     * registry seed shares its URL; a seed without a URL is always added.
     */
    private void updateSeed(HubSeedDescriptor registrySeed, HubSeedDescriptor hubSeed, TransformSeed importTransformSeed){
        HubSeedRegistry registry = HubSeedRegistry.getDefault();
        if(registrySeed != null) {
            registry.removeSeed(registrySeed, true);
        }
        HubSeedUrl hubSeedUrl = hubSeed.getHubSeedUrl();
        HubSeedDescriptor sameUrlSeed = hubSeedUrl != null ? registry.getHubSeed(hubSeedUrl.getUrl()) : null;
        if (sameUrlSeed == null) {
            registry.addSeed(hubSeed);
        }

        //Set the settings
        HubSeedSettings settings = HubSeedSettings.getDefault();
        DataSource dataSource = settings.getGlobalTransformSettings(hubSeed);
        DisplayDescriptorCollection globalTxProps = settings.getGlobalTransformProperties(hubSeed);
        if (globalTxProps != null) {
            for (DisplayDescriptor property : globalTxProps) {
                Object value = importTransformSeed.getGlobalTxSettings().getValue(property);
                // A value is copied only when it is non-null and its class equals the property's
                // declared type exactly, so a value of a subclass is skipped.
                if (value != null && property.getTypeDescriptor().getType().equals(value.getClass())) {
                    dataSource.setValue(property, value);
                }
            }
        }
    }
    
    private List<TransformServerInfo> getImportServers(HubSeedConfig seedConfig, HubSeedDescriptor hubSeed){
        List<TransformServerInfo> servers = new ArrayList<>();
        // A seed without a URL matches no server, so the result is empty and the seed is not
        // installed.
        for (TransformServerInfo server : seedConfig.getServers()) {
            HubSeedUrl url = hubSeed.getHubSeedUrl();
            if(url != null && server.getSeedUrls().contains(url.getUrl())){
                servers.add(server);
            }
        }
        return servers;
    }
    
    private List<TransformServerInfo> getInstalledServers(String seedUrl){
        List<TransformServerInfo> servers = new ArrayList<>();
        // Scans every registered server, not only those from the import.
        for (TransformServerInfo server : TransformServerRegistry.getDefault().getAll()) {
            if(server.getSeedUrls().contains(seedUrl)){
                servers.add(server);
            }
        }
        return servers;
    }
    
    private List<TransformDescriptor> getImportTransforms(HubSeedConfig seedConfig, TransformServerInfo importServer){
        Set<String> transformNames = importServer.getTransforms();
        List<TransformDescriptor> transforms = getTransforms(transformNames, seedConfig);
        
        return transforms;
    }
    
    private List<TransformDescriptor> getTransforms(Set<String> transformNames, HubSeedConfig seedConfig){
        // For each name, every config transform with that name is added, so duplicate names in the
        // config give duplicate entries. The order follows the iteration order of the name set.
        List<TransformDescriptor> transforms = new ArrayList<>();
        for (String transformName : transformNames) {
            for (TransformDescriptor transform : seedConfig.getTransforms()) {
                if(transformName.equals(transform.getName())){
                    transforms.add(transform);
                }
            }
        }
        
        return transforms;
    }
}
