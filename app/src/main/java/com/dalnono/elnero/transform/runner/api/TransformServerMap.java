package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;

import java.util.Collection;
import java.util.Map;

/**
 * The transforms of a run request, each with the server it runs on (null for none).
 */
public class TransformServerMap {
    private final Map<TransformDefinition, TransformServerInfo> _map;

    /**
     * Package-private; subclasses elsewhere go through TransformServerMapProvider.createMap. The
     * map is kept, not copied.
     */
    TransformServerMap(Map<TransformDefinition, TransformServerInfo> map) {
        _map = map;
    }

    public Map<TransformDefinition, TransformServerInfo> getMap() {
        return _map;
    }

    public void removeTransforms(Collection<? extends TransformDefinition> transforms) {
        // Removes entries from the map given at construction, so anyone holding that map sees the
        // removal.
        _map.keySet().removeAll(transforms);
    }
}
