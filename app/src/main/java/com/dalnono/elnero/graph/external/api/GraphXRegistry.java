package com.dalnono.elnero.graph.external.api;

import com.dalnono.elnero.core.GraphID;

import java.util.List;

import org.openide.util.Lookup;

/**
 * The graphs GraphX can reach, by GraphX id; the implementation is found in the default Lookup.
 */
public abstract class GraphXRegistry {
    public static GraphXRegistry getDefault() {
        // Looked up again on every call; null when no implementation is registered.
        return Lookup.getDefault().lookup(GraphXRegistry.class);
    }

    public abstract List<GraphXDescriptor> getGraphXDescriptors();

    public abstract GraphXDescriptor getGraphXDescriptor(int id) throws GraphXException;

    /**
     * id is a GraphX id; the result is the GraphID it stands for.
     */
    public abstract GraphID getGraphID(int id) throws GraphXException;
}
