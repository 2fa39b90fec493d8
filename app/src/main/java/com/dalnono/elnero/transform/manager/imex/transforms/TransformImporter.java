/*
 * Imports and applies transforms and transform servers for the configuration import/export
 * framework. A TransformConfig is built either from an Elnero archive, where transform descriptors
 * and their settings entries are read and joined by transform name, or from the filesystem
 * registries of an earlier configuration root. Only transforms that do not already exist are
 * preselected. applyConfig then updates the server registry and stores the selected transforms in
 * their repositories, copying their property values. The public updateTransforms can also be
 * called directly with any array of descriptors.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformFilter;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSettings;
import com.dalnono.elnero.transform.finder.DiscoverySettings;
import com.dalnono.elnero.transform.repository.FSTransformRepositoryRegistry;
import com.dalnono.elnero.transform.repository.FSTransformServerRegistry;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public class TransformImporter extends ConfigImporter {

    @Override
    public Config loadConfig(ElneroArchiveReader reader) throws IOException {
        List<TransformServerInfo> servers = reader.readAll(new TransformServerEntryFactory(), "Graph1");
        List<TransformDescriptor> transforms = readTransforms(reader);
        // Settings have already been merged into the descriptors by readTransforms, so the config
        // holds full definitions wherever a settings entry was found.
        return createConfig(transforms, servers);
    }

    @Override
    public Config loadPreviousConfig(FileObject configRoot) throws IOException {
        // Both registries are opened on the given configuration root, not the live ones, so this
        // reads an earlier configuration.
        FSTransformServerRegistry oldServerRegistry = new FSTransformServerRegistry(configRoot);
        FSTransformRepositoryRegistry oldTransformRepositoryRegistry = new FSTransformRepositoryRegistry(configRoot);
        List<TransformServerInfo> servers = new ArrayList<TransformServerInfo>(oldServerRegistry.getAll());
        // FindAllFilter matches every definition, so all transforms in the old repositories become
        // candidates.
        Set<TransformDefinition> definitions = oldTransformRepositoryRegistry.find(new FindAllFilter());
        List<TransformDescriptor> transforms = new ArrayList<TransformDescriptor>(definitions);
        return createConfig(transforms, servers);
    }

    private Config createConfig(Collection<TransformDescriptor> transforms, Collection<TransformServerInfo> servers) {
        // Preselection leaves out transforms that TransformExistInfo reports as already installed.
        // If every transform exists, the config starts with an empty selection.
        List<TransformDescriptor> selected = new ArrayList<TransformDescriptor>();
        TransformExistInfo existInfo =  new TransformExistInfo();
        for (TransformDescriptor transform : transforms) {
            if(!existInfo.exist(transform)) {
                selected.add(transform);
            }
        }
        // Returns null when there are no servers or no transforms. For example, an archive with
        // transforms but no server entries gives no config at all.
        if (servers.size() > 0 && transforms.size() > 0) {
            return new TransformConfig(servers.toArray(new TransformServerInfo[servers.size()]), transforms.toArray(new TransformDescriptor[transforms.size()]), selected.toArray(new TransformDescriptor[selected.size()]));
        }
        return null;
    }

    private List<TransformDescriptor> readTransforms(ElneroArchiveReader reader) throws IOException {
        List<TransformDescriptor> transformDescriptors = reader.readAll(new TransformDescriptorEntryFactory(), "Graph1");
        List<TransformSettings> transformSettings = reader.readAll(new TransformSettingsEntryFactory(), "Graph1");
        mapSettingsToTransforms(transformDescriptors, transformSettings);
        return transformDescriptors;
    }

    /**
     * Rebuilds the list in place and keeps the original order. Each descriptor that has a settings
     * entry with the same transform name is replaced by a TransformDefinition that joins the two
     * and takes over the wrapper's repository name. Descriptors with no matching settings stay as
     * TransformDescriptorWrapper.
     */
    private void mapSettingsToTransforms(List<TransformDescriptor> transforms, List<TransformSettings> transformSettings) {
        ArrayList<TransformDescriptor> transformsCopy = new ArrayList<>(transforms);
        transforms.clear();
        for (TransformDescriptor descriptor : transformsCopy) {
            for (TransformSettings settings : transformSettings) {
                // The casts depend on the entry factories: settings must come back as
                // TransformSettingsWrapper and descriptors as TransformDescriptorWrapper,
                // otherwise a ClassCastException is thrown.
                TransformSettingsWrapper transformAwareSettings = (TransformSettingsWrapper) settings;
                if (transformAwareSettings.getTransformName().equals(descriptor.getName())) {
                    TransformDescriptorWrapper wrapper = (TransformDescriptorWrapper) descriptor;
                    TransformDefinition definition = new TransformDefinition(descriptor, transformAwareSettings);
                    definition.setRepositoryName(wrapper.getRepositoryName());
                    descriptor = definition;
                    // Only the first settings entry with a matching name is used. Later duplicates
                    // are ignored.
                    break;
                }
            }
            transforms.add(descriptor);
        }
    }

    @Override
    public int applyConfig(Config config) {
        TransformConfig transformConfig = (TransformConfig) config;
        // Servers are updated before transforms are stored in repositories. The returned count is
        // the number of selected transforms, even those of a type that updateTransforms skips.
        updateServers(transformConfig);
        updateTransforms(transformConfig);
        return transformConfig.getSelected().length;
    }

    private void updateServers(TransformConfig transformConfig) {
        TransformServerRegistry registry = TransformServerRegistry.getDefault();
        for (TransformServerInfo server : transformConfig.getServers()) {
            // Servers that none of the selected transforms belong to are skipped completely.
            if (transformConfig.hasSelectedTransforms(server)) {
                TransformServerInfo oldServer = registry.get(server.getUrl());
                // Servers are matched by URL. An existing server gets all of the imported server's
                // transform names added, including names that were not selected. A new server is
                // marked dirty before it is registered.
                if (oldServer != null) {
                    oldServer.getTransforms().addAll(server.getTransforms());
                } else {
                    server.setDirty();
                    registry.put(server);
                }
            }
        }
    }

    private void updateTransforms(TransformConfig transformConfig) {
        TransformDescriptor[] selectedTransforms = transformConfig.getSelected();
        updateTransforms(selectedTransforms);
    }
    
    /**
     * Definitions are stored and then have their property values copied. Wrappers without settings
     * are stored with no property update. Any other descriptor type is skipped. The repository
     * named by the descriptor is created if it does not exist.
     */
    public void updateTransforms(TransformDescriptor[] selectedTransforms) {
        try {
            for (TransformDescriptor transform : selectedTransforms) {
                if (transform instanceof TransformDefinition) {
                    TransformDefinition definition = (TransformDefinition) transform;
                    TransformRepository repo = TransformRepositoryRegistry.getDefault().getOrCreateRepository(definition.getRepositoryName());
                    repo.put(transform);
                    updateProperties(repo, definition);
                } else if (transform instanceof TransformDescriptorWrapper) {
                    TransformDescriptorWrapper wrapper = (TransformDescriptorWrapper) transform;
                    TransformRepository repo = TransformRepositoryRegistry.getDefault().getOrCreateRepository(wrapper.getRepositoryName());
                    repo.put(transform);
                }
            }

            // Discovery is flagged as complete only when at least one transform was passed in, so
            // an empty selection leaves the setting unchanged.
            if (selectedTransforms.length > 0) {
                DiscoverySettings.setDiscoveryComplete(true);
            }
        } catch (IOException ex) {
            // An IOException stops the loop, so transforms after the failing one are not stored.
            // The error is only reported, not rethrown.
            Exceptions.printStackTrace(ex);
        }
    }

    private void updateProperties(TransformRepository repo, TransformDefinition transform) {
        // Reads back the copy that the repository stores, sets every property value from the
        // imported definition on it, and then saves that copy's settings. This relies on the put
        // call just before it.
        TransformDefinition repoTransform = repo.get(transform.getName());
        DisplayDescriptorCollection properties = transform.getProperties();
        for (Iterator it = properties.iterator(); it.hasNext(); ) {
            DisplayDescriptor dd = (DisplayDescriptor) it.next();
            Object value = transform.getValue(dd);
            repoTransform.setValue(dd, value);
        }
        repo.updateSettings(repoTransform);
    }

    /**
     * A filter that accepts every definition, used to list the complete contents of an old
     * repository registry.
     */
    private static class FindAllFilter implements TransformFilter {

        @Override
        public boolean matches(TransformDefinition def) {
            return true;
        }
    }
}
