/*
 * Read-only queries on a graph's structure: existence checks, counts, link endpoints and, per
 * entity, its links, related entities and pin flag. Many queries come in a single-ID form and a
 * bulk form that takes a collection. Every method may throw GraphStoreException.
 */
package com.dalnono.elnero.graph.store.structure;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface GraphStructureReader {
    boolean exists(EntityID entityID) throws GraphStoreException;
    boolean exists(LinkID linkID) throws GraphStoreException;

    int getEntityCount() throws GraphStoreException;
    int getLinkCount() throws GraphStoreException;
    int getLinkCount(EntityID entityID) throws GraphStoreException;
    int getIncomingLinkCount(EntityID entityID) throws GraphStoreException;
    int getOutgoingLinkCount(EntityID entityID) throws GraphStoreException;

    Set<EntityID> getExistingEntities(Collection<EntityID> entityIDs) throws GraphStoreException;
    Set<LinkID> getExistingLinks(Collection<LinkID> linkIDs) throws GraphStoreException;
    
    Set<EntityID> getEntities() throws GraphStoreException;
    Set<LinkID> getLinks() throws GraphStoreException;

    // Links
    Map<LinkID, LinkEntityIDs> getEntities(Collection<LinkID> linkIDs) throws GraphStoreException;
    LinkEntityIDs getEntities(LinkID linkID) throws GraphStoreException;

    Map<LinkID, EntityID> getSources(Collection<LinkID> linkIDs) throws GraphStoreException;
    EntityID getSource(LinkID linkID) throws GraphStoreException;

    Map<LinkID, EntityID> getTargets(Collection<LinkID> linkIDs) throws GraphStoreException;
    EntityID getTarget(LinkID linkID) throws GraphStoreException;

    Set<LinkID> getLinksBetween(Collection<EntityID> otherEntities) throws GraphStoreException;

    // Entities
    Set<LinkID> getLinks(Collection<EntityID> entityIDs) throws GraphStoreException;
    boolean hasLinks(EntityID entityID) throws GraphStoreException;
    Map<EntityID, Set<LinkID>> getLinksMap(Collection<EntityID> entityIDs) throws GraphStoreException;
    Set<LinkID> getLinks(EntityID entityID) throws GraphStoreException;

    /**
     * Outgoing and incoming links, parents and children each come as a per-entity map for a
     * collection, or as a single set for one entity.
     */
    Map<EntityID, Set<LinkID>> getOutgoing(Collection<EntityID> entityIDs) throws GraphStoreException;
    Set<LinkID> getOutgoing(EntityID entityID) throws GraphStoreException;

    Map<EntityID, Set<LinkID>> getIncoming(Collection<EntityID> entityIDs) throws GraphStoreException;
    Set<LinkID> getIncoming(EntityID entityID) throws GraphStoreException;

    Map<EntityID, Set<EntityID>> getParents(Collection<EntityID> entityIDs) throws GraphStoreException;
    Set<EntityID> getParents(EntityID entityID) throws GraphStoreException;

    Map<EntityID, Set<EntityID>> getChildren(Collection<EntityID> entityIDs) throws GraphStoreException;
    Set<EntityID> getChildren(EntityID entityID) throws GraphStoreException;

    /**
     * The bulk form reports a Boolean per entity, the same shape as the map accepted by
     * GraphStructureWriter.setPinned.
     */
    Map<EntityID, Boolean> getPinned(Collection<EntityID> entityIDs) throws GraphStoreException;
    boolean getPinned(EntityID entityID) throws GraphStoreException;

    Set<EntityID> getAllEntitiesWithoutLinks() throws GraphStoreException;

    Set<EntityID> getAllSingleLinkChildren(EntityID entityID) throws GraphStoreException;
}
