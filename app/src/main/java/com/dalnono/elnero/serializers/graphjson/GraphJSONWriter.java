/*
 * Abstract entry point for turning a graph into JSON, written either to an OutputStream or
 * returned as a String. Each form has overloads that add a collection of selected entity IDs and
 * an includeImages flag. getDefault finds the implementation through the NetBeans Lookup, caches
 * it in a static field and throws IllegalStateException when none is registered.
 */
package com.dalnono.elnero.serializers.graphjson;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

import org.openide.util.Lookup;

/**
 * A GraphJSONWriter is able to write a graph to a stream.
 */
public abstract class GraphJSONWriter {
    private static GraphJSONWriter _default;
    
    /**
     * The method is synchronized, so concurrent first calls perform one lookup and share the
     * cached instance. A failed lookup leaves the field null, so the next call tries again.
     */
    public static synchronized GraphJSONWriter getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(GraphJSONWriter.class);
            if(_default == null){
                throw new IllegalStateException("Graph JSON Writer not found.");
            }
        }
        return _default;
    }
    
    public abstract void write(GraphID graphId, OutputStream writer) throws IOException;
    public abstract void write(GraphID graphId, OutputStream writer, Collection<EntityID> selectedIDs) throws IOException;
    public abstract void write(GraphID graphId, OutputStream writer, Collection<EntityID> selectedIDs, boolean includeImages) throws IOException;
    
    public abstract String toString(GraphID graphId) throws IOException;
    public abstract String toString(GraphID graphId, Collection<EntityID> selectedIDs) throws IOException;
    public abstract String toString(GraphID graphId, Collection<EntityID> selectedIDs, boolean includeImages) throws IOException;
}
