/*
 * Translates between IDs in a view and IDs in its underlying model. A view entity or link maps to
 * a set of model IDs, returned as a map per view ID, a merged set, or a set for one ID. A model ID
 * maps back to a single view ID. The boolean queries classify an ID by whether it belongs to the
 * model, the view, both, or only one side.
 */
package com.dalnono.elnero.graph.store.view;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface GraphModelViewMappings {
    // View->model mappings
    Map<EntityID, Set<EntityID>> getModelEntitiesMap(Collection<EntityID> viewEntities) throws GraphStoreException;
    Set<EntityID> getModelEntities(Collection<EntityID> viewEntities) throws GraphStoreException;
    Set<EntityID> getModelEntities(EntityID viewEntity) throws GraphStoreException;
    Map<LinkID, Set<LinkID>> getModelLinksMap(Collection<LinkID> viewLinks) throws GraphStoreException;
    Set<LinkID> getModelLinks(Collection<LinkID> viewLinks) throws GraphStoreException;
    Set<LinkID> getModelLinks(LinkID viewLink) throws GraphStoreException;

    // Model->view mappings
    EntityID getViewEntity(EntityID modelEntity) throws GraphStoreException;
    LinkID getViewLink(LinkID modelLink) throws GraphStoreException;
    
    boolean isModelAndViewEntity(EntityID id) throws GraphStoreException;
    boolean isModelEntity(EntityID id) throws GraphStoreException;
    boolean isViewEntity(EntityID id) throws GraphStoreException;
    boolean isOnlyViewEntity(EntityID id) throws GraphStoreException;
    boolean isOnlyModelEntity(EntityID id) throws GraphStoreException;
    
    boolean isModelAndViewLink(LinkID id) throws GraphStoreException;
    boolean isModelLink(LinkID id) throws GraphStoreException;
    boolean isViewLink(LinkID id) throws GraphStoreException;
    boolean isOnlyViewLink(LinkID id) throws GraphStoreException;
    boolean isOnlyModelLink(LinkID id) throws GraphStoreException;
}
