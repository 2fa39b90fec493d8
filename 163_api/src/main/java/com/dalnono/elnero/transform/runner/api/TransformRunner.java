package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.runner.api.impl.DefaultTransformRunner;
import com.dalnono.elnero.typing.DataSource;

import org.netbeans.api.progress.aggregate.ProgressContributor;
import org.openide.util.Lookup;

/**
 * Used to run a single transform. This is a singleton.
 * 
 */
public abstract class TransformRunner {
    private static TransformRunner _default;

    /**
     * Resolved once and cached for the life of the process; synchronized so concurrent first calls
     * share one instance.
     */
    public static synchronized TransformRunner getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(TransformRunner.class);
            if (_default == null) {
                _default = new DefaultTransformRunner();
            }
        }
        return _default;
    }

    /**
     * Returns a handle for cancel, or null when nothing was started.
     */
    public abstract Object run(TransformRunContext context, TransformDefinition transform, String serverUrl, ElneroGraph inputGraph, DataSource inputData, EntityRegistry entityRegistry, EntityFactory entityFactory, LinkFactory linkFactory, ProgressContributor progress);

    public abstract boolean cancel(Object handle);

    public abstract void cancelAll();
}
