/*
 * Imports hub seeds together with their transform servers and transforms, either from an archive
 * or from a previous configuration folder. Both load paths gather transform seeds, hub seed
 * descriptors and a transform config. createConfig then pairs each transform seed with a matching
 * hub seed, passes each pair through the license check, and builds a HubSeedConfig whose initial
 * selection leaves out seeds already installed. applyConfig later walks that selection: it
 * replaces or adds registry seeds, merges servers into the server registry, pushes transforms
 * through TransformImporter, and copies single-valued transform properties back into the hub
 * seed's global settings.
 */
package com.dalnono.elnero.seeds.ui.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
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
import java.util.stream.Collectors;

import org.openide.filesystems.FileObject;
import org.openide.util.Utilities;

public class HubSeedImporter extends ConfigImporter {
    @Override
    public Config loadConfig(ElneroArchiveReader mar) throws IOException {
        // Transform seeds and hub seed descriptors are read from the same archive entry name, each
        // with its own entry factory.
        List<TransformSeed> transformSeeds = mar.readAll(new TransformSeedEntryFactory(), "Graph1");
        List<HubSeedDescriptor> hubSeeds = mar.readAll(new HubSeedDescriptorEntryFactory(), "Graph1");
        // Without a transform config the whole import yields null, even if seeds were read,
        // because createConfig needs its servers and transforms.
        TransformConfig txc = (TransformConfig) new TransformImporter().loadConfig(mar);
        return txc != null ? createConfig(transformSeeds, hubSeeds, txc.getServers(), txc.getAll()) : null;
    }

    @Override
    public Config loadPreviousConfig(FileObject configRoot) throws IOException {
        SeedConfig seedConfig = (SeedConfig) new SeedImporter().loadPreviousConfig(configRoot);
        // When no previous seed config exists the list is empty, so createConfig finds no pairs
        // and returns null.
        List<TransformSeed> transformSeeds = seedConfig == null ? Collections.<TransformSeed>emptyList() : Arrays.asList(seedConfig.getSelected());

        // Hub seeds here come from a registry built on the given folder, not from the default
        // registry used by the rest of this class.
        DefaultHubSeedRegistry registry = new DefaultHubSeedRegistry(configRoot);
        List<HubSeedDescriptor> hubSeedDescriptors = registry.loadSeeds().getSeeds();

        TransformConfig txc = (TransformConfig) new TransformImporter().loadPreviousConfig(configRoot);
        return txc != null ? createConfig(transformSeeds, hubSeedDescriptors, txc.getServers(), txc.getAll()) : null;
    }

    /**
     * Returns null when no transform seed survives matching and the license check, so callers must
     * treat null as nothing to import.
     */
    private Config createConfig(List<TransformSeed> terms, List<HubSeedDescriptor> hubSeeds, TransformServerInfo[] servers, TransformDescriptor[] transforms) {
        Map<HubSeedDescriptor, TransformSeed> map = new HashMap<>();

        for (TransformSeed ts : terms) {
            HubSeedDescriptor hub = null;
            String tsDisplayName = ts.getDisplayName();
            // The first hub seed whose display name equals the transform seed's, and whose granted
            // URLs contain the transform seed's URL as text, wins; later candidates are not
            // examined.
            for(HubSeedDescriptor hs: hubSeeds){
                final List<String> seedUrls = hs.getGrantedHubSeedUrls().stream().map(s -> s.getUrl()).collect(Collectors.toList());
                final boolean urlPresentInSeedUrls = seedUrls.contains(ts.getUrl().toString());
                String hsDisplayName = hs.getDisplayName();
                if (tsDisplayName.equals(hsDisplayName) && urlPresentInSeedUrls) {
                    hub = hs;
                    break;
                }
            }
            // The license mode is fetched for each transform seed. Passing true and false below
            // turns on the URL check for custom hubs in free modes, and runs the registry fallback
            // for an unmatched hub only in modes that are not free (or not probably free in
            // ElneroId mode).
            LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
            hub = HubSeedImporter.checkHubSeedAllowed(licenseMode, ts, tsDisplayName, hub, true, false);
            if (hub != null) {
                // Keys follow HashMap rules, so a later transform seed mapped to an equal hub seed
                // replaces the earlier one.
                map.put(hub, ts);
            }
        }

        if (!map.isEmpty()) {
            List<HubSeedDescriptor> selected = new ArrayList<>();
            // Seeds already installed stay in the map but are left out of the initial selection,
            // so they start unselected.
            HubSeedInstalledInfo info = new HubSeedInstalledInfo();
            for (HubSeedDescriptor seed : map.keySet()) {
                if (!info.exist(seed)) {
                    selected.add(seed);
                }
            }

            return new HubSeedConfig(map, selected, servers, transforms);
        }

        return null;
    }

    /**
     * Returns the hub seed to keep, null to drop the transform seed, or a seed found in the
     * default registry when none was given. ElneroId modes use ElneroIdProductRestrictions, other
     * modes use LicenseFeatures and isFree, in the same shape. Example from createConfig (true,
     * false) in plain free mode: a null hub stays null; a non-custom hub survives only if the
     * default registry knows its name; a custom hub survives only if its display name passes
     * isUrlAllowed.
     */
    static HubSeedDescriptor checkHubSeedAllowed(LicenseMode licenseMode, TransformSeed ts, String tsDisplayName, HubSeedDescriptor hub, boolean doInternalCheck1, boolean doInternalCheck2) {
        if (licenseMode.isElneroIdMode()) {
            if (ElneroIdProductRestrictions.isProbablyFree(licenseMode) && hub != null) {
                if (!hub.isCustom()) {
                    HubSeeds seeds = HubSeedRegistry.getDefault().getSeeds(false);
                    HubSeedUrl seedUrl = null;
                    // The lookup is by name alone, since the URL argument is null; a seed unknown
                    // to the default registry is dropped.
                    if (seeds.getSeed(hub.getName(), seedUrl) == null) {
                        hub = null;
                    }
                } else {
                    boolean requireV2RedHatSettings = ElneroIdProductRestrictions.allowInternalHubItem(licenseMode);
                    boolean internalUrlNotAllowedV2 = doInternalCheck1 && !ElneroIdProductRestrictions.internalUrlAllowed(licenseMode, tsDisplayName);
                    // Inside this branch isProbablyFree is already true, so this equals
                    // !doInternalCheck1.
                    boolean freeToolCheckV2 = !doInternalCheck1 && ElneroIdProductRestrictions.isProbablyFree(licenseMode);
                    if (!requireV2RedHatSettings || internalUrlNotAllowedV2 || freeToolCheckV2) {
                        hub = null;
                    }
                }
            } else if (hub == null && (doInternalCheck2 && ElneroIdProductRestrictions.internalUrlAllowed(licenseMode, tsDisplayName) || !doInternalCheck2 && !ElneroIdProductRestrictions.isProbablyFree(licenseMode))) {
                // Reached only when no hub was matched; with doInternalCheck2 false this needs a
                // mode that is not probably free, and a hub already matched in such a mode is
                // returned unchanged.
                hub = HubSeedRegistry.getDefault().getHubSeed(ts);
            }
        } else if (licenseMode.isFree() && hub != null) {
            if (!hub.isCustom()) {
                HubSeeds seeds = HubSeedRegistry.getDefault().getSeeds(false);
                HubSeedUrl seedUrl = null;
                if (seeds.getSeed(hub.getName(), seedUrl) == null) {
                    hub = null;
                }
            } else {
                boolean internalUrlNotAllowedV2 = doInternalCheck1 && !LicenseFeatures.isUrlAllowed(licenseMode, tsDisplayName);
                // The mode is free in this branch, so this equals !doInternalCheck1.
                boolean freeToolCheckV2 = !doInternalCheck1 && licenseMode.isFree();
                if (internalUrlNotAllowedV2 || freeToolCheckV2) {
                    hub = null;
                }
            }
        } else if (hub == null && (doInternalCheck2 && LicenseFeatures.isUrlAllowed(licenseMode, tsDisplayName) || !doInternalCheck2 && !licenseMode.isFree())) {
            // Non-free modes with doInternalCheck2 false always reach this lookup when no hub was
            // matched, while a hub already matched in a non-free mode passes through untouched.
            hub = HubSeedRegistry.getDefault().getHubSeed(ts);
        }

        return hub;
    }

    /**
     * Returns the number of selected seeds, whatever path each took. Each seed falls into one of
     * three cases: it is absent from the registry and is added; it is present but some imported
     * granted URL is missing from the registry copy, so it is replaced; or it already covers every
     * imported URL, in which case only a custom seed is replaced and settings are refreshed.
     */
    @Override
    public int applyConfig(Config config) {
        HubSeedConfig hsc = (HubSeedConfig) config;
        HubSeeds registrySeeds = HubSeedRegistry.getDefault().getSeeds(false);
        HubSeedSettings settings = HubSeedSettings.getDefault();
        HubSeedDescriptor[] selected = hsc.getSelected();
        for (HubSeedDescriptor hubSeed : selected) {
            TransformSeed transformSeed = hsc.getTransformSeed(hubSeed);
            HubSeedUrl seedUrl = null;
            HubSeedDescriptor registrySeed = registrySeeds.getSeed(hubSeed.getName(), seedUrl);
            boolean importSeedUrlsSameAsRegistryHub = false;
            if (registrySeed != null) {
                List<String> registrySeedHubUrls = registrySeed.getGrantedHubSeedUrls().stream().map(s -> s.getUrl()).collect(Collectors.toList());
                List<String> importHubSeedUrls = hubSeed.getGrantedHubSeedUrls().stream().map(hs -> hs.getUrl()).collect(Collectors.toList());
                // containsAll lets the import carry fewer URLs than the registry copy and still
                // count as the same; one extra imported URL forces replacement.
                importSeedUrlsSameAsRegistryHub = registrySeedHubUrls.containsAll(importHubSeedUrls);
            }
            if (registrySeed == null || !importSeedUrlsSameAsRegistryHub) {
                if (registrySeed != null && !importSeedUrlsSameAsRegistryHub) {
                    this.updateSeed(registrySeed, hubSeed, transformSeed);
                    // From here on the imported descriptor stands in for the registry seed.
                    registrySeed = hubSeed;
                    // The seed is marked not installed first; updateServersAndTransforms flips it
                    // to installed only when at least one imported server shares a granted URL.
                    settings.setInstalled(registrySeed, false);
                    this.updateServersAndTransforms(hsc, registrySeed);
                } else {
                    this.updateSeed(null, hubSeed, transformSeed);
                    registrySeed = hubSeed;
                    // Same ordering as above: cleared here, set again only if matching servers are
                    // found.
                    settings.setInstalled(registrySeed, false);
                    this.updateServersAndTransforms(hsc, registrySeed);
                }
            } else {
                if (registrySeed.isCustom()) {
                    this.updateSeed(registrySeed, hubSeed, transformSeed);
                    registrySeed = hubSeed;
                }
                Set<TransformDescriptor> updated = new HashSet<>();
                // An installed seed only has the settings of its existing transforms refreshed;
                // otherwise its servers and transforms are installed now.
                if (settings.isInstalled(registrySeed)) {
                    updated.addAll(this.updateInstalledTxSettings(hsc, registrySeed));
                } else {
                    updated.addAll(this.updateServersAndTransforms(hsc, registrySeed));
                }
                // Hub settings are derived only in this case, from whichever transforms the branch
                // above reported.
                this.deriveHubSettingsFromTxSettings(hubSeed, updated);
            }
        }
        return selected.length;
    }

    /**
     * Update the Hub Seed settings with values from the updated transform settings
     */
    private void deriveHubSettingsFromTxSettings(HubSeedDescriptor hubSeed, Set<TransformDescriptor> transformsUpdated) {
        // Nothing is derived when no transform was updated or the seed has no global transform
        // properties.
        if (!transformsUpdated.isEmpty()) {
            DisplayDescriptorCollection seedProps = HubSeedSettings.getDefault().getGlobalTransformProperties(hubSeed);
            if (seedProps != null) {
                DataSource hubSettings = HubSeedSettings.getDefault().getGlobalTransformSettings(hubSeed);
                Map<String, Object> seedSingleValueTxProps = this.getSeedPropsThatHaveSingleTxValue(seedProps, transformsUpdated);
                for (Map.Entry<String, Object> curEntry : seedSingleValueTxProps.entrySet()) {
                    String propName = curEntry.getKey();
                    DisplayDescriptor hubProperty = seedProps.get(propName);
                    Object oldValue = hubSettings.getValue(hubProperty);
                    // Only a missing or default hub value is overwritten, so a value already set
                    // to something else survives; a null single value never replaces anything.
                    if (oldValue == null || Utilities.compareObjects(oldValue, hubProperty.getDefaultValue())) {
                        Object value = curEntry.getValue();
                        if (value != null) {
                            hubSettings.setValue(hubProperty, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns, for each seed property name, the value that every updated TransformDefinition
     * carrying that property agrees on. Once two definitions disagree, the name moves to
     * multiValueProps and stays out. Example: A has x=5, B has x=6 and C has x=5, which gives no
     * entry for x in any iteration order, while A and C alone give x=5. Other TransformDescriptor
     * kinds are ignored, and values are compared with Utilities.compareObjects.
     */
    private Map<String, Object> getSeedPropsThatHaveSingleTxValue(DisplayDescriptorCollection seedProps, Set<TransformDescriptor> transformsUpdated) {
        Set<String> multiValueProps = new HashSet<>();
        Map<String, Object> seedSingleValueTxProps = new HashMap<>();
        for (TransformDescriptor curTxDescr : transformsUpdated) {
            if (curTxDescr instanceof TransformDefinition) {
                TransformDefinition tx = (TransformDefinition) curTxDescr;
                for (DisplayDescriptor propDescr : tx.getProperties()) {
                    String propName = propDescr.getName();
                    if (!multiValueProps.contains(propName) && seedProps.contains(propName)) {
                        Object value = tx.getValue(propDescr);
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

    /**
     * Updates the server registry with the imported servers. If a server with the same URL was already installed into
     * the server registry, then only the seed URLs of the hub seed will be added to that server.
     *
     * @param hubSeedConfig the config with the imported values.
     * @param registrySeed  the selected hub seed added to the hub seed registry.
     */
    private Set<TransformDescriptor> updateServersAndTransforms(HubSeedConfig hubSeedConfig, HubSeedDescriptor registrySeed) {
        final Set<TransformDescriptor> txToUpdate = new HashSet<>();
        List<TransformServerInfo> importServers = getImportServers(hubSeedConfig, registrySeed);
        // With no imported server sharing a granted URL, nothing changes and the installed flag is
        // left as it was.
        if (!importServers.isEmpty()) {
            final Set<String> transformsToUpdate = new HashSet<>();
            for (TransformServerInfo server : importServers) {
                Set<String> updatedTransforms = updateServer(server, registrySeed);
                transformsToUpdate.addAll(updatedTransforms);
            }
            // Names gathered from all servers, including names already on an installed server, are
            // resolved against the imported transforms; a name without an imported descriptor is
            // dropped.
            txToUpdate.addAll(getTransforms(transformsToUpdate, hubSeedConfig));
            updateTransforms(txToUpdate);
            HubSeedSettings.getDefault().setInstalled(registrySeed, true);
        }
        return txToUpdate;
    }

    /**
     * Update the server registry with imported servers.
     */
    private Set<String> updateServer(TransformServerInfo importServer, HubSeedDescriptor hubSeed) {
        Set<String> transforms = new HashSet<>();
        TransformServerRegistry registry = TransformServerRegistry.getDefault();
        TransformServerInfo installedServer = registry.get(importServer.getUrl());
        // An installed server keeps its own data and only gains the hub seed's granted URLs, being
        // stored again after each one. With no granted URLs nothing is stored and no transform
        // names are returned.
        if (installedServer != null) {
            for (HubSeedUrl grantedHubSeedUrl : hubSeed.getGrantedHubSeedUrls()) {
                installedServer.addSeedUrl(grantedHubSeedUrl.getUrl());
                registry.put(installedServer);
                transforms.addAll(installedServer.getTransforms());
            }
        } else {
            importServer.setDirty();
            registry.put(importServer);
            transforms.addAll(importServer.getTransforms());
        }
        return transforms;
    }

    /**
     * Update the global transform settings for transforms that are already installed
     *
     * @return the collection of updated transform descriptors
     */
    private Set<TransformDescriptor> updateInstalledTxSettings(HubSeedConfig hubSeedConfig, HubSeedDescriptor hubSeed) {
        final TransformServerInfo[] importServers = hubSeedConfig.getServers();
        List<TransformServerInfo> installedServers = new ArrayList<>();
        // Installed servers are gathered across all granted URLs, with duplicates removed by
        // equals, so a server listing two of the URLs is visited once.
        for (HubSeedUrl grantedHubSeedUrl : hubSeed.getGrantedHubSeedUrls()) {
            List<TransformServerInfo> installedServersInner = getInstalledServers(grantedHubSeedUrl.getUrl());
            for (TransformServerInfo transformServerInfo : installedServersInner) {
                if (!installedServers.contains(transformServerInfo)) {
                    installedServers.add(transformServerInfo);
                }
            }
        }
        Set<TransformDescriptor> txToUpdate = new HashSet();
        for (TransformServerInfo installedServer : installedServers) {
            for (TransformServerInfo importServer : importServers) {
                // Installed and imported servers are paired by equals. For each pair, only
                // imported transforms whose name the installed server also lists are kept, so this
                // path never adds new transforms.
                if (installedServer.equals(importServer)) {
                    List<TransformDescriptor> importTransforms = getImportTransforms(hubSeedConfig, importServer);
                    for (TransformDescriptor importTransform : importTransforms) {
                        for (String transformName : installedServer.getTransforms()) {
                            if (transformName.equals(importTransform.getName())) {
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

    /**
     * Update the transforms available in ui.
     */
    private void updateTransforms(Set<TransformDescriptor> txToUpdate) {
        // An empty set skips creating a TransformImporter.
        if (!txToUpdate.isEmpty()) {
            TransformDescriptor[] transforms = txToUpdate.toArray(new TransformDescriptor[txToUpdate.size()]);
            TransformImporter txImporter = new TransformImporter();
            txImporter.updateTransforms(transforms);
        }
    }

    /**
     * Replace or add the seed in the registry and copy the imported global transform settings to it.
     */
    private void updateSeed(HubSeedDescriptor registrySeed, HubSeedDescriptor hubSeed, TransformSeed importTransformSeed) {
        HubSeedRegistry registry = HubSeedRegistry.getDefault();
        // When a registry seed is passed it is removed first; the imported seed is then added
        // unless the registry still holds a seed for the same granted URLs.
        if (registrySeed != null) {
            registry.removeSeed(registrySeed, true);
        }
        HubSeedDescriptor sameUrlSeed = registry.getHubSeed(hubSeed.getGrantedHubSeedUrls());
        if (sameUrlSeed == null) {
            registry.addSeed(hubSeed);
        }
        HubSeedSettings settings = HubSeedSettings.getDefault();
        // Settings are read for the imported descriptor even when it was not added because a seed
        // with the same URLs already existed.
        DataSource dataSource = settings.getGlobalTransformSettings(hubSeed);
        DisplayDescriptorCollection globalTxProps = settings.getGlobalTransformProperties(hubSeed);
        if (globalTxProps != null) {
            for (DisplayDescriptor property : globalTxProps) {
                Object value = importTransformSeed.getGlobalTxSettings().getValue(property);
                // A value is copied only if its runtime class equals the property's declared type
                // exactly, so a subclass instance or a null value is skipped.
                if (value != null && property.getTypeDescriptor().getType().equals(value.getClass())) {
                    dataSource.setValue(property, value);
                }
            }
        }
    }

    /**
     * Retrieve the imported transform servers that have a seed url,  which corresponds to the seed url of
     * the selected hub seed.
     */
    private List<TransformServerInfo> getImportServers(HubSeedConfig hubSeedConfig, HubSeedDescriptor hubSeed) {
        List<TransformServerInfo> servers = new ArrayList<>();
        List<String> hubSeedUrls = hubSeed.getGrantedHubSeedUrls().stream().map(s -> s.getUrl()).collect(Collectors.toList());
        for (TransformServerInfo server : hubSeedConfig.getServers()) {
            // A server qualifies when its seed URLs share at least one URL with the hub seed. For
            // example, hub URLs [a, b] and server URLs [b, c] intersect in [b]. The copy made for
            // each server keeps hubSeedUrls intact for the next one.
            List<String> intersectedUrls = new ArrayList<>(hubSeedUrls);
            intersectedUrls.retainAll(server.getSeedUrls());
            if (!intersectedUrls.isEmpty()) {
                servers.add(server);
            }
        }
        return servers;
    }

    /**
     * Returns the installed servers that have the given seed url.
     */
    private List<TransformServerInfo> getInstalledServers(String seedUrl) {
        List<TransformServerInfo> servers = new ArrayList<>();
        TransformServerRegistry registry = TransformServerRegistry.getDefault();
        // This is a linear scan over every registered server, keeping the order that getAll
        // returns.
        for (TransformServerInfo server : registry.getAll()) {
            if (server.getSeedUrls().contains(seedUrl)) {
                servers.add(server);
            }
        }
        return servers;
    }

    /**
     * Returns the list of imported transform descriptors
     */
    private List<TransformDescriptor> getImportTransforms(HubSeedConfig hubSeedConfig, TransformServerInfo importServer) {
        Set<String> transformNames = importServer.getTransforms();
        List<TransformDescriptor> transforms = getTransforms(transformNames, hubSeedConfig);
        return transforms;
    }

    /**
     * Get the corresponding transform descriptor instances from a set of names.
     */
    private List<TransformDescriptor> getTransforms(Set<String> transformNames, HubSeedConfig hubSeedConfig) {
        List<TransformDescriptor> transforms = new ArrayList<>();
        // Every imported descriptor with a matching name is added, so duplicate names in the
        // config yield several entries and a name with no descriptor yields none.
        for (String transformName : transformNames) {
            for (TransformDescriptor transform : hubSeedConfig.getTransforms()) {
                if (transformName.equals(transform.getName())) {
                    transforms.add(transform);
                }
            }
        }
        return transforms;
    }
}
