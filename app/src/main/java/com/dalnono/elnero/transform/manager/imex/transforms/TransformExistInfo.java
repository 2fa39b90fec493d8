/*
 * Decides whether a transform is already installed. This is true only when some registered
 * transform server lists the transform's name and the repository registry can also find a
 * definition with that name. Importers use it to leave existing transforms unselected, and nodes
 * use it for the "<exist>" marker.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.util.ExistInfo;

import java.util.Collection;
import java.util.Set;

public class TransformExistInfo implements ExistInfo<TransformDescriptor> {
    @Override
    public boolean exist(TransformDescriptor transform) {
        Collection<TransformServerInfo> servers = TransformServerRegistry.getDefault().getAll();
        for(TransformServerInfo server : servers) {
            Set<String> transformNames = server.getTransforms();
            for(String transformName : transformNames) {
                if(transform.getName().equals(transformName)) {
                    // A matching server name alone is not enough. If the repository registry has
                    // no definition with that name, the search goes on and can still return false.
                    TransformDefinition definition = TransformRepositoryRegistry.getDefault().findTransform(transformName);
                    if(definition != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
