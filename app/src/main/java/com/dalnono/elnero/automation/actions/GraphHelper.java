/*
 * Finds the root ancestors of an entity by following incoming links backwards through the
 * structure reader of the entity's graph store.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;

import java.util.HashSet;
import java.util.Set;

class GraphHelper {
    
    private GraphHelper(){
    }
    
    public static Set<EntityID> getRootParents(EntityID entityID, GraphID graphID)
            throws GraphStoreException
    {
        Set<EntityID> roots = new HashSet<EntityID>();
        getRootParents(entityID, graphID, roots);
        return roots;
    }
    
    /**
     * Adds the roots to the caller's set, so several calls can gather roots into one set. A fresh
     * touched set is made per call, so visited nodes are not shared between calls.
     */
    public static void getRootParents(EntityID entityID, GraphID graphID, Set<EntityID> roots) 
            throws GraphStoreException
    {
        Set<EntityID> touched = new HashSet<EntityID>();
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
        addRootParentRecurse(entityID, structureReader, roots, touched);
    }
    
    /**
     * A node with no incoming links is a root. Otherwise the node is marked touched before the
     * recursion, so a cycle stops instead of recursing forever. For A→B→C, starting at C visits B,
     * then A, and adds A. In a pure cycle with no root, nothing is added.
     */
    private static void addRootParentRecurse(EntityID start, GraphStructureReader structureReader, 
            Set<EntityID> roots, Set<EntityID> touched) throws GraphStoreException   
    {
        if(!touched.contains(start)){
            Set<LinkID> links = structureReader.getIncoming(start);
            int incoming = links.size();
            if(incoming > 0){
                touched.add(start);
                for(LinkID linkID : links){
                    EntityID parentID = structureReader.getSource(linkID);
                    addRootParentRecurse(parentID, structureReader, roots, touched);
                }
            }
            else{
                // Roots are not marked touched; reaching the same root twice is harmless because
                // roots is a set.
                roots.add(start);
            }
        }
    }
}
