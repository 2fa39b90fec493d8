/*
 * Pairs each transform with the server it should run on, using the given server for all transforms
 * or, when none is given, the default selector for each. A transform that gets a server is stored
 * under a HubTransformDefinitionProxy key wrapping it with that server; one without a server is
 * stored under itself with a null value. The map is then passed to createMap.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.api.TransformServerMap;
import com.dalnono.elnero.transform.runner.api.TransformServerMapProvider;
import com.dalnono.elnero.transform.runner.api.TransformServerSelector;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultTransformServerMapProvider extends TransformServerMapProvider {

    @Override
    public TransformServerMap get(Collection<? extends TransformDefinition> transforms, TransformServerInfo server) {
        Map<TransformDefinition, TransformServerInfo> transformMap = new HashMap<>(transforms.size());
        TransformServerSelector serverSelector = TransformServerSelector.getDefault();
        for (TransformDefinition transform : transforms) {
            // A non-null server overrides selection for every transform in the collection.
            TransformServerInfo serverForTx = server != null ? server : serverSelector.selectServer(transform);
            if (serverForTx != null) {
                HubTransformDefinitionProxy transformProxy = new HubTransformDefinitionProxy(transform, serverForTx);
                transformMap.put(transformProxy, serverForTx);
            } else {
                transformMap.put(transform, null);
            }
        }
        return createMap(transformMap);
    }
}
