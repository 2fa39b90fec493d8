/*
 * Hands out one entity skeleton provider and one link skeleton provider per graph. Each is stored
 * in the graph's user data under the provider's class name, so later calls reuse it.
 */
package com.dalnono.elnero.graph.cache.skeletons;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import org.openide.util.Exceptions;

public class SkeletonProviders {
    /**
     * A class-wide lock makes lookup and creation atomic, so two threads cannot create two
     * providers for one graph. If construction fails, the stack trace is printed and null is
     * returned; nothing is stored, so the next call tries again.
     */
    public static synchronized EntitySkeletonProvider entitiesForGraph(GraphID graphID){
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = EntitySkeletonProvider.class.getName();
        
        EntitySkeletonProvider entitySkeletonProvider = (EntitySkeletonProvider) gud.get(key);
        if(entitySkeletonProvider == null){
            try {
                entitySkeletonProvider = new EntitySkeletonProvider(graphID);
                gud.put(key, entitySkeletonProvider);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        
        return entitySkeletonProvider;
    }

    /**
     * Follows the same pattern as entitiesForGraph, including a null result when construction
     * throws.
     */
    public static synchronized LinkSkeletonProvider linksForGraph(GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = LinkSkeletonProvider.class.getName();
        
        LinkSkeletonProvider linkSkeletonProvider = (LinkSkeletonProvider) gud.get(key);
        if(linkSkeletonProvider == null){
            try {
                linkSkeletonProvider = new LinkSkeletonProvider(graphID);
                gud.put(key, linkSkeletonProvider);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        
        return linkSkeletonProvider;
    }
}
