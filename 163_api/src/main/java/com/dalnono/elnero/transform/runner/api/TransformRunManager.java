package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.api.impl.DefaultTransformRunManager;
import com.dalnono.elnero.typing.DataSource;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.openide.util.Lookup;

/**
 * Manages the running transforms and handles errors, warnings, messages etc.
 * 
 */
public abstract class TransformRunManager {
    public static TransformRunManager getDefault(){
        TransformRunManager instance = Lookup.getDefault().lookup(TransformRunManager.class);
        if(instance == null)
            instance = new DefaultTransformRunManager();
        return instance;
    }
    
    /**
     * Single-transform form: the input data is keyed by this transform so the batch method can
     * find it.
     */
    public Object runTransform(TransformRunContext context, TransformDefinition transform, TransformServerInfo server, DataSource inputData, Collection<? extends ElneroEntity> entities, EntityRegistry entityRegistry, EntityFactory entityFactory, LinkFactory linkFactory){
        return runTransforms(context, Collections.singleton(transform), server, Collections.singletonMap(transform, inputData), entities, entityRegistry, entityFactory, linkFactory);
    }
    
    /**
     * Returns a group handle covering every transform in the call; pass that handle to cancel and
     * isRunning.
     */
    public abstract Object runTransforms(TransformRunContext context, Collection<? extends TransformDefinition> transforms, TransformServerInfo server, Map<TransformDefinition, DataSource> inputData, Collection<? extends ElneroEntity> entities, EntityRegistry entityRegistry, EntityFactory entityFactory, LinkFactory linkFactory);

    public abstract void cancel(Object runHandle);
    /**
     * True while the group still has at least one unfinished transform.
     */
    public abstract boolean isRunning(Object runHandle);
}
