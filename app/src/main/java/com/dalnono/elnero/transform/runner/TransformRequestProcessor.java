/*
 * Routes requests to run transforms on a graph's entities to whatever processor is registered.
 * Callers get an instance from getDefault, and the convenience overloads fill missing arguments
 * with null or wrap one transform in a collection. Every overload ends in the abstract
 * six-argument runTransforms that subclasses implement.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.openide.util.Lookup;

public abstract class TransformRequestProcessor {
    
    /**
     * Falls back to a processor that throws on every run request when none is registered.
     */
    public static TransformRequestProcessor getDefault() {
        // The lookup runs on every call and nothing is cached, so each call without a registered
        // processor gets a new fallback instance.
        TransformRequestProcessor processor = Lookup.getDefault().lookup(TransformRequestProcessor.class);
        if (processor == null)
            processor = new TrivialTransformRequestProcessor();
        return processor;
    }
    
    /**
     * Runs a single transform by wrapping it in a one-element collection with runAll false.
     */
    public void runTransform(TransformDefinition transform, TransformServerInfo server, GraphID graphID, Set<EntityID> entities, TransformRunOrigin runOrigin) {
        runTransforms(Collections.singleton(transform), server, graphID, entities, false, runOrigin);
    }
    
    /**
     * Implementations must accept a null server, graph and entity set, because the shorter
     * overloads pass null for whatever they omit.
     */
    public abstract void runTransforms(Collection<? extends TransformDefinition> transform, TransformServerInfo server, GraphID graphID, Set<EntityID> entities, boolean runAll, TransformRunOrigin runOrigin);
    
    /**
     * Leaves the server null, so no particular server is requested.
     */
    public void runTransforms(Collection<? extends TransformDefinition> transform, GraphID graphID, Set<EntityID> entities, boolean runAll, TransformRunOrigin runOrigin) {
        runTransforms(transform, null, graphID, entities, runAll, runOrigin);
    }
    
    /**
     * Server, graph and entities are all passed as null.
     */
    public void runTransform(TransformDefinition transform, TransformRunOrigin runOrigin){
        runTransform(transform, null, null, null, runOrigin);
    }
    
    /**
     * Unlike the others, this overload takes Collection<TransformDefinition> rather than a
     * wildcard. It passes null graph and entities, and the five-argument overload then adds a null
     * server.
     */
    public void runTransforms(Collection<TransformDefinition> transform, boolean runAll, TransformRunOrigin runOrigin){
        runTransforms(transform, null, null, runAll, runOrigin);
    }
    
    /**
     * Only getDefault creates this class, when the lookup finds no processor; it ignores every
     * argument.
     */
    private static class TrivialTransformRequestProcessor extends TransformRequestProcessor {
        @Override
        public void runTransforms(Collection<? extends TransformDefinition> transform, TransformServerInfo server, GraphID graphID, Set<EntityID> entities, boolean runAll, TransformRunOrigin runOrigin) {
            throw new UnsupportedOperationException("No TransformRequestProcessor registered");
        }
    }
}
