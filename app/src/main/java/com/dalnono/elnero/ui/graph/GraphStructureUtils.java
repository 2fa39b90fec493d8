/*
 * Reads structural facts from a graph: the links among a set of entities, the entities at the ends
 * of given links, and a node set gathered from a path search. The two store-backed methods reach
 * the store through the registry and its structure reader. They print any GraphStoreException and
 * then return an empty set, so a failure looks the same as an empty result.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

import dalrarel.A.A.D;
import dalrarel.A.A.J;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.F.F;

public class GraphStructureUtils {
    
    public static Set<LinkID> getLinksBetween(GraphID graphID, Collection<EntityID> entities){
        Set<LinkID> links = Collections.emptySet();
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            // The result comes straight from the structure reader; the empty default stays only
            // when the store lookup or the read throws.
            links = structureReader.getLinksBetween(entities);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return links;
    }
    
    public static Set<EntityID> getAttachedEntities(GraphID graphID, Set<LinkID> links){
        Set<EntityID> entities = Collections.emptySet();
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            Map<LinkID, LinkEntityIDs> entitiesMap = structureReader.getEntities(links);
            entities = onlyEntities(entitiesMap);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return entities;
    }
    
    /**
     * Collects the end nodes of all edges marked by the shortest-path search
     * between node1 and node2.
     */
    public static X getShortestPaths(D graph, Y node1, Y node2) {
        // A set, so a node shared by several flagged edges appears only once in the result.
        Set<Y> nodes = new HashSet<>();
        // edgeMap comes from graph, is passed to F.A with both nodes, is read edge by edge, and is
        // then passed to graph.A once the scan ends.
        J edgeMap = graph.Ï();

        F.A(graph, node1, node2, false, edgeMap);
        Z ec = graph.u();
        while (ec.ok()) {
            // Both end nodes of each edge whose flag in edgeMap is true are added.
            if (edgeMap.getBool(ec.D())) {
                nodes.add(ec.D().X());
                nodes.add(ec.D().V());
            }
            ec.next();
        }
        graph.A(edgeMap);
        
        return new X(nodes.toArray(new Y[0]));
    }
    
    /**
     * Merges the source and target of each link into one set; for example, links A→B and B→C give
     * {A, B, C}.
     */
    private static Set<EntityID> onlyEntities(Map<LinkID, LinkEntityIDs> entitiesMap){
        Set<EntityID> entities = new HashSet<>();
        for (Map.Entry<LinkID, LinkEntityIDs> entry : entitiesMap.entrySet()) {
            LinkEntityIDs linkEntities = entry.getValue();
            entities.add(linkEntities.getSourceID());
            entities.add(linkEntities.getTargetID());
        }
        return entities;
    }
}
