/*
 * Mutating counterpart of GraphStructureReader. It adds entities and connects them with links,
 * given as a map, as a LinkEntityIDs pair, or as separate source and target. It also removes
 * entities or links, clears the structure and sets pin flags. It extends BatchUpdatable with
 * Boolean as its type parameter.
 */
package com.dalnono.elnero.graph.store.structure;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.BatchUpdatable;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface GraphStructureWriter extends BatchUpdatable<Boolean> {
    void add(Collection<EntityID> entityIDs) throws GraphStoreException;
    void add(EntityID entityID) throws GraphStoreException;
    void connect(Map<LinkID, LinkEntityIDs> connectionMap) throws GraphStoreException;
    void connect(LinkID linkID, LinkEntityIDs entityIDs) throws GraphStoreException;
    void connect(LinkID linkID, EntityID source, EntityID target) throws GraphStoreException;
    /**
     * Unlike the other removal methods, removeEntities returns a set of link IDs.
     */
    Set<LinkID> removeEntities(Collection<EntityID> entityID) throws GraphStoreException;
    void removeLinks(Collection<LinkID> linkIDs) throws GraphStoreException;
    void remove(Collection<EntityID> entityIDs, Collection<LinkID> linkIDs) throws GraphStoreException;
    void clear() throws GraphStoreException;

    void setPinned(Collection<EntityID> entityIDs, boolean pinned) throws GraphStoreException;
    void setPinned(Map<EntityID, Boolean> pinnedMap) throws GraphStoreException;

    /**
     * The default body does nothing, so implementations need to override it only if they use it.
     */
    default void initForCloud(){
    
    }
    
}
