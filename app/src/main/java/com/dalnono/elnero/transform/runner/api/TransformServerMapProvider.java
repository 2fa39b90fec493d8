package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;

import java.util.Collection;
import java.util.Map;

import org.openide.util.Lookup;

/**
 * Maps the transforms of a run request to the servers they run on.
 */
public abstract class TransformServerMapProvider {

    public static TransformServerMapProvider getDefault() {
        // Null when no provider is registered; there is no fallback.
        return Lookup.getDefault().lookup(TransformServerMapProvider.class);
    }

    /**
     * With a null server each transform gets the server the selector chooses.
     */
    public abstract TransformServerMap get(Collection<? extends TransformDefinition> transforms, TransformServerInfo server);

    /**
     * The only way for a provider subclass outside this package to reach the package-private
     * constructor.
     */
    protected TransformServerMap createMap(Map<TransformDefinition, TransformServerInfo> map) {
        return new TransformServerMap(map);
    }
}
