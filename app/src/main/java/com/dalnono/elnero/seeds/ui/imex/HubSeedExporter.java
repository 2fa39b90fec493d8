/*
 * Exports hub seeds to an archive. getCurrentConfig collects the custom seeds and the installed
 * seeds. saveConfig then writes each selected seed that has granted URLs, after first writing its
 * transform seeds. Every transform server whose seed URLs match a granted URL is gathered into a
 * set. Last, each such server is written, followed by the descriptor and settings of each "Remote"
 * repository transform that the servers list by name.
 */
package com.dalnono.elnero.seeds.ui.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.manager.imex.seeds.TransformSeedEntry;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformDescriptorEntry;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformServerEntry;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformSettingsEntry;
import com.dalnono.elnero.util.FileUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HubSeedExporter extends ConfigExporter {

    @Override
    public Config getCurrentConfig() {
        HubSeeds hubSeeds = HubSeedRegistry.getDefault().getSeeds(false);
        List<HubSeedDescriptor> list = new ArrayList<>();

        final HubSeedSettings hubSeedSettings = HubSeedSettings.getDefault();

        for (HubSeedDescriptor hubSeedDescriptor : hubSeeds.getSeeds()) {
            // Only custom or installed seeds are offered for export.
            if (hubSeedDescriptor.isCustom() || hubSeedSettings.isInstalled(hubSeedDescriptor)) {
                list.add(hubSeedDescriptor);
             }
        }
        if (!list.isEmpty()) {
            return new HubSeedConfig(list);
        }
        // A null config means there are no hub seeds to export.
        return null;
    }

    @Override
    public int saveConfig(ElneroArchiveWriter writer, Config config) throws IOException {
        // The config must be a HubSeedConfig, as made by getCurrentConfig; any other type throws
        // ClassCastException.
        HubSeedConfig hubSeedConfig = (HubSeedConfig) config;
        HubSeedDescriptor[] seeds = hubSeedConfig.getSelected();
        // One name list is shared by transform seed entries and hub seed entries, so file names
        // stay unique across both kinds.
        ArrayList<String> names = new ArrayList<>(seeds.length);
        Set<TransformServerInfo> serversToExport = new HashSet<>();
        for (HubSeedDescriptor s : seeds) {
            if (s.getGrantedHubSeedUrls().isEmpty()) {
                // skip seeds without any granted seed URLs
                continue;
            }
            // Transform seeds are written and named first, so their names are taken before the hub
            // seed's own name is chosen.
            writeTransformSeed(s, names, writer);
            String name = FileUtilities.createUniqueLegalFilename(names, s.getDisplayName());
            names.add(name);
            writer.write(new HubSeedDescriptorEntry(s, name));
            // The set merges servers shared by several seeds, so each server is exported once.
            serversToExport.addAll(getServers(s));
        }
        writeRemoteTransforms(serversToExport, writer);
        // The returned count is the number of selected seeds, skipped ones included.
        return seeds.length;
    }

    private void writeTransformSeed(HubSeedDescriptor seedDescriptor, ArrayList<String> names, ElneroArchiveWriter writer) throws IOException {
        List<TransformSeed> transformSeeds = HubSeedRegistry.getDefault().getTransformSeeds(seedDescriptor);
        for (TransformSeed transformSeed : transformSeeds) {
            String seedUniqueName = FileUtilities.createUniqueLegalFilename(names, transformSeed.getDisplayName());
            names.add(seedUniqueName);
            writer.write(new TransformSeedEntry(transformSeed, seedUniqueName));
        }
    }

    private Set<String> writeServers(Set<TransformServerInfo> serversToExport, ElneroArchiveWriter writer) throws IOException {
        // This name list is separate from saveConfig's, so server file names are only kept unique
        // among servers.
        ArrayList<String> names = new ArrayList<>();
        Set<String> allTransformNames = new HashSet<>();
        for (TransformServerInfo s : serversToExport) {
            Set<String> serverTransformNames = writeServer(names, s, writer);
            allTransformNames.addAll(serverTransformNames);
        }
        return allTransformNames;
    }

    private Set<String> writeServer(ArrayList<String> names, TransformServerInfo si, ElneroArchiveWriter writer) throws IOException {
        String name = FileUtilities.createUniqueLegalFilename(names, si.getDisplayName());
        names.add(name);
        writer.write(new TransformServerEntry(si, name));
        // Returns the names of the transforms on this server, which writeRemoteTransforms matches
        // later.
        return si.getTransforms();
    }

    /**
     * Writes the servers first, then for each collected transform name scans the whole "Remote"
     * repository and writes a descriptor entry and a settings entry for each definition with that
     * name.
     */
    private void writeRemoteTransforms(Set<TransformServerInfo> serversToExport, ElneroArchiveWriter writer) throws IOException {
        Set<String> allTransformNames = writeServers(serversToExport, writer);
        TransformRepositoryRegistry registry = TransformRepositoryRegistry.getDefault();
        TransformRepository remoteRepo = registry.getRepository("Remote");
        for (String t : allTransformNames) {
            for (TransformDefinition ti : remoteRepo.getAll()) {
                if (ti.getName().equals(t)) {
                    writer.write(new TransformDescriptorEntry(ti));
                    writer.write(new TransformSettingsEntry(ti));
                }
            }
        }
    }

    /**
     * A server counts when one of its seed URLs equals a granted URL. The break leaves only the
     * innermost loop, so a server matching on two of its seed URLs is added twice; the caller's
     * HashSet removes the duplicate.
     */
    private List<TransformServerInfo> getServers(HubSeedDescriptor s) {
        List<TransformServerInfo> result = new ArrayList<>();
        Collection<TransformServerInfo> servers = TransformServerRegistry.getDefault().getAll();
        for (TransformServerInfo t : servers) {
            for (String surl : t.getSeedUrls()) {
                for (HubSeedUrl u : s.getGrantedHubSeedUrls()) {
                    // a granted seed URL may be null
                    if (u != null && u.getUrl().equals(surl)) {
                        result.add(t);
                        break;
                    }
                }
            }
        }
        return result;
    }
}
