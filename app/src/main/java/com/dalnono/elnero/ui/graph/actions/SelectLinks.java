/*
 * Replaces a graph's link selection with links found around a group of entities. selectLinks
 * checks for empty input, getLinks resolves the structure reader for the graph, and the private
 * overload picks the query by mode. For the in and out modes, the per-entity maps are flattened by
 * linksOnly. A store error is printed and leaves an empty set, and that empty set then becomes the
 * link selection.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;

public class SelectLinks {
    /**
     * Mode values accepted by selectLinks. Any other value makes getLinks throw
     * IllegalArgumentException.
     */
    public static final int SELECT_CONNECTED = 0;
    public static final int SELECT_OUT = 1;
    public static final int SELECT_IN = 2;
    
    /**
     * Empty input changes nothing in the selection and only shows a status message.
     */
    public static void selectLinks(GraphID graphID, Collection<EntityID> entities, int mode){
        if(entities.isEmpty())
            StatusDisplayer.getDefault().setStatusText("No entities selected...");
        else{
            Set<LinkID> links = getLinks(graphID, entities, mode);
            GraphSelection selection = GraphSelection.forGraph(graphID);
            selection.setSelectedModelLinks(links);
        }
    }
    
    private static Set<LinkID> getLinks(GraphID graphID, Collection<EntityID> entities, int mode) {
        // Default result if the store lookup fails. It is the immutable empty set, so the caller
        // ends up clearing the link selection.
        Set<LinkID> links = Collections.emptySet();
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureStore structureStore = graphStore.getGraphStructureStore();
            GraphStructureReader structureReader = structureStore.getStructureReader();
            links = getLinks(structureReader, entities, mode);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return links;
    }

    private static Set<LinkID> getLinks(GraphStructureReader structureReader, Collection<EntityID> entities, int mode) throws GraphStoreException{
        // Only GraphStoreException is caught by the caller, so the IllegalArgumentException for an
        // unknown mode reaches the code that called selectLinks.
        switch (mode){
            case SELECT_CONNECTED:
                return structureReader.getLinks(entities);
            case SELECT_OUT:
                Map<EntityID, Set<LinkID>> links = structureReader.getOutgoing(entities);
                return linksOnly(links);
            case SELECT_IN:
                links = structureReader.getIncoming(entities);
                return linksOnly(links);
            default:
                throw new IllegalArgumentException("Unknown mode: " + mode);
        }
    }

    /**
     * Unions every value set and drops the entity keys. A link listed under two input entities is
     * kept once.
     */
    private static Set<LinkID> linksOnly(Map<EntityID, Set<LinkID>> linkMap){
        Set<LinkID> links = new HashSet<LinkID>();
        for(Map.Entry<EntityID, Set<LinkID>> entry : linkMap.entrySet())
            links.addAll(entry.getValue());
        return links;
    }
}
