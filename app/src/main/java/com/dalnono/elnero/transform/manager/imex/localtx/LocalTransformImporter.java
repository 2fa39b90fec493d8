/*
 * Imports only the transforms hosted on the local transform server. Both loaders obtain a
 * TransformConfig from TransformImporter. They then find the server in it equal to the local
 * server info from LocalTransformExporter and keep the descriptors whose names that server lists.
 * Descriptors that TransformExistInfo does not report as existing are selected. applyConfig passes
 * the selected descriptors to TransformImporter.updateTransforms and returns their count.
 */
package com.dalnono.elnero.transform.manager.imex.localtx;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformConfig;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformExistInfo;
import com.dalnono.elnero.transform.manager.imex.transforms.TransformImporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.filesystems.FileObject;

public class LocalTransformImporter extends ConfigImporter{
    
    @Override
    public Config loadConfig(ElneroArchiveReader reader) throws IOException {
        TransformImporter transformImporter = new TransformImporter();
        TransformConfig transformConfig = (TransformConfig) transformImporter.loadConfig(reader);
        return transformConfig != null ? createConfig(transformConfig) : null;
    }
    
    @Override
    public Config loadPreviousConfig(FileObject configRoot) throws IOException {
        TransformImporter transformImporter = new TransformImporter();
        TransformConfig transformConfig = (TransformConfig) transformImporter.loadPreviousConfig(configRoot);
        return transformConfig != null ? createConfig(transformConfig) : null;
    }
    
    /**
     * Returns null when no server in the config equals the local one, or when that server lists
     * none of the config's transform names.
     */
    private Config createConfig(TransformConfig config) {
        TransformServerInfo localServer = getLocalServer(config.getServers());
        if(localServer != null) {
            TransformDescriptor[] all = config.getAll();
            List<TransformDescriptor> localTransforms = getLocalTransforms(all, localServer);
            if(!localTransforms.isEmpty()) {
                return createConfig(localTransforms, localServer);
            }
        }
        return null;
    }
    
    /**
     * Returns the config's own matching server rather than the local info object, so the transform
     * list read from the config is the one used afterwards.
     */
    private TransformServerInfo getLocalServer(TransformServerInfo[] servers) {
        TransformServerInfo localServer = LocalTransformExporter.getLocalTransformServerInfo();
        for (TransformServerInfo server : servers) {
            if(localServer.equals(server)) {
                return server;
            }
        }
        return null;
    }
    
    /**
     * A descriptor is added once for each listed name equal to its own, so a name listed twice
     * adds it twice. Example: with the server listing x and y and descriptors x and z, the result
     * is [x].
     */
    private List<TransformDescriptor> getLocalTransforms(TransformDescriptor[] transforms, TransformServerInfo localServer) {
        List<TransformDescriptor> localTransforms = new ArrayList<>();
        for (TransformDescriptor transform : transforms) {
            for (String transformName : localServer.getTransforms()) {
                if(transformName.equals(transform.getName())) {
                    localTransforms.add(transform);
                }
            }
        }
        return localTransforms;
    }
    
    private Config createConfig(List<TransformDescriptor> transforms, TransformServerInfo server) {
        List<TransformDescriptor> selected = new ArrayList<>();
        TransformExistInfo existInfo = new TransformExistInfo();
        for (TransformDescriptor transform : transforms) {
            if(!existInfo.exist(transform)) {
                selected.add(transform);
            }
        }
        // The config keeps every local transform as well as the subset not already present, so
        // nothing selected still yields a config.
        return !transforms.isEmpty() ? new LocalTransformConfig(server, transforms, selected) : null;
    }

    @Override
    public int applyConfig(Config config) {
        // The cast assumes the config was built by createConfig above.
        LocalTransformConfig localTransformConfig = (LocalTransformConfig)config;
        TransformImporter transformImporter = new TransformImporter();
        TransformDescriptor[] selectedTransforms = localTransformConfig.getSelected();
        transformImporter.updateTransforms(selectedTransforms);
        return selectedTransforms.length;
    }
}
