/*
 * Write side of a graph's data store, with bulk and single put, remove and update of entities and
 * links, plus conversion between attachment IDs and paths. As a BatchUpdatable with a Boolean type
 * argument, its calls can be grouped between beginUpdate and endUpdate, as the copier does around
 * its entity and link puts.
 */
package com.dalnono.elnero.graph.store.data;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.store.BatchUpdatable;

import java.util.Collection;
import java.util.Map;

/**
 * @see GraphDataStoreReader
 * @see GraphDataStore
 */
public interface GraphDataStoreWriter extends BatchUpdatable<Boolean> {

    /**
     * The copier calls this before putLinks, so a link's entities are present as putLink requires.
     */
    void putEntities(Collection<ElneroEntity> entities) throws GraphStoreException;

    void putLinks(Collection<ElneroLink> links) throws GraphStoreException;

    void putEntity(ElneroEntity entity) throws GraphStoreException;

    /**
     * The link's EntityIDs should already be in the graph.
     */
    void putLink(ElneroLink link) throws GraphStoreException;

    void removeEntities(Collection<EntityID> ids) throws GraphStoreException;

    void removeEntity(EntityID id) throws GraphStoreException;

    void removeLinks(Collection<LinkID> ids) throws GraphStoreException;

    void removeLink(LinkID id) throws GraphStoreException;


    void updateEntities(Collection<ElneroEntity> entities) throws GraphStoreException;

    void updateEntity(ElneroEntity entity) throws GraphStoreException;

    void updateLinks(Collection<ElneroLink> links) throws GraphStoreException;

    void updateLink(ElneroLink link) throws GraphStoreException;


    void convertAttachmentIDsToPaths(Map<Integer, String> attachments) throws GraphStoreException;
    
    void convertAttachmentPathsToIDs(Map<Integer, String> attachments) throws GraphStoreException;
}
