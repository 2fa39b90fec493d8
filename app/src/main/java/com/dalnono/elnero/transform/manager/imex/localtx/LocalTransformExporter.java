package com.dalnono.elnero.transform.manager.imex.localtx;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformDescriptorEntry;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformServerEntry;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformSettingsEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports the local transforms (the "Local" repository, run on this machine) with their settings
 * and the local server, as LocalTransformImporter reads them back.
 */
public class LocalTransformExporter extends ConfigExporter {

    /**
     * The registry's server whose transforms are the local repository's; null where there is none.
     */
    public static TransformServerInfo getLocalTransformServerInfo() {
        // The first server in registry order wins when several use the local repository.
        for (TransformServerInfo server : TransformServerRegistry.getDefault().getAll()) {
            if (TransformRepositoryRegistry.LOCAL.equals(server.getDefaultRepository())) {
                return server;
            }
        }
        return null;
    }

    @Override
    public Config getCurrentConfig() {
        TransformServerInfo server = getLocalTransformServerInfo();
        TransformRepository local = TransformRepositoryRegistry.getDefault().getRepository(TransformRepositoryRegistry.LOCAL);
        if (server == null || local == null) {
            return null;
        }
        // A copy, so the config keeps a fixed list of the repository's transforms.
        List<TransformDescriptor> transforms = new ArrayList<>(local.getAll());
        // Like the other exporters: nothing to export gives no config, else all start selected.
        return transforms.isEmpty() ? null : new LocalTransformConfig(server, transforms, transforms);
    }

    @Override
    public int saveConfig(ElneroArchiveWriter output, Config config) throws IOException {
        // config must come from this exporter's getCurrentConfig; any other Config type fails the
        // cast.
        LocalTransformConfig localConfig = (LocalTransformConfig) config;
        // The server entry goes first, under its display name, ahead of the transforms it runs.
        output.write(new TransformServerEntry(localConfig.getServers()[0], localConfig.getServers()[0].getDisplayName()));
        for (TransformDescriptor transform : localConfig.getSelected()) {
            // Each selected transform must be a TransformDefinition or the cast throws; its
            // descriptor entry precedes its settings entry.
            output.write(new TransformDescriptorEntry((TransformDefinition) transform));
            output.write(new TransformSettingsEntry((TransformDefinition) transform));
        }
        // Counts transforms, not entries: 3 selected write 7 entries (one server, two per
        // transform) and return 3.
        return localConfig.getSelected().length;
    }
}
