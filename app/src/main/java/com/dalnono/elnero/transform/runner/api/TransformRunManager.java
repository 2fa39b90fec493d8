package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.api.impl.DefaultTransformRunManager;
import com.dalnono.elnero.typing.DataSource;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * Manages the running transforms and handles errors, warnings, messages etc.
 * 
 */
public abstract class TransformRunManager {
    private static TransformRunManager _default;

    /**
     * Resolved once, so the handles of running transforms stay with one manager.
     */
    public static synchronized TransformRunManager getDefault(){
        if(_default == null) {
            _default = Lookup.getDefault().lookup(TransformRunManager.class);
            if(_default == null)
                _default = new DefaultTransformRunManager();
        }
        return _default;
    }
    
    /**
     * Single-transform form: the input data is keyed by this transform so the batch method can
     * find it.
     */
    public TransformsHandle runTransform(GraphID graphID, TransformDefinition transform, TransformServerInfo server, DataSource inputData, Set<EntityID> entities,
            EntityRegistry entityRegistry, EntityFactory entityFactory, LinkFactory linkFactory, boolean popupErrors, TransformsCallback callback, TransformRunOrigin runOrigin){
        return runTransforms(graphID, Collections.singletonMap(transform, server), Collections.singletonMap(transform, inputData), entities,
                entityRegistry, entityFactory, linkFactory, popupErrors, callback, runOrigin);
    }
    
    /**
     * Runs each transform of the map on its server, on the given entities of the target graph.
     * Returns a group handle covering every transform in the call; pass that handle to cancel and
     * isRunning.
     */
    public abstract TransformsHandle runTransforms(GraphID graphID, Map<TransformDefinition, TransformServerInfo> transforms, Map<TransformDefinition, DataSource> inputData, Set<EntityID> entities,
            EntityRegistry entityRegistry, EntityFactory entityFactory, LinkFactory linkFactory, boolean popupErrors, TransformsCallback callback, TransformRunOrigin runOrigin);

    public abstract void cancel(TransformsHandle runHandle);
    /**
     * True while the group still has at least one unfinished transform.
     */
    public abstract boolean isRunning(TransformsHandle runHandle);
}
