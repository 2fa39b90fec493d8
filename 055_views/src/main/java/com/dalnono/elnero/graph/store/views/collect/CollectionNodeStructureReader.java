/*
 * Presents the collection-node view's structure through the GraphStructureReader interface by
 * handing every query to the CollectionNodes instance given at construction. Nothing is computed,
 * filtered or cached here. Each answer reflects the state of that instance at the moment of the
 * call: which entities and links exist, how they connect, the counts and the pinned flags. A
 * GraphStoreException thrown by the delegate reaches the caller unchanged. Only toString does its
 * own work, and even its text depends on the delegate's toString.
 */
package com.dalnono.elnero.graph.store.views.collect;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.views.impl.CollectionNodes;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class CollectionNodeStructureReader implements GraphStructureReader {

    /**
     * Only state of the reader; it is a reference, so updates made to the same CollectionNodes by
     * the owning store show up in later calls without any refresh.
     */
    private final CollectionNodes _collectionNodes;
    /**
     * No null check is made, so a null argument only fails with a NullPointerException on the
     * first query.
     */
    public CollectionNodeStructureReader(CollectionNodes collectionNodes) {
        _collectionNodes = collectionNodes;
    }

    public boolean exists(EntityID id) throws GraphStoreException {
        return _collectionNodes.exists(id);
    }

    public boolean exists(LinkID id) throws GraphStoreException {
        return _collectionNodes.exists(id);
    }

    /**
     * Counts describe the view held by the delegate, not the underlying model store, so they can
     * differ from the model's own reader.
     */
    public int getEntityCount() throws GraphStoreException {
        return _collectionNodes.getEntityCount();
    }

    public int getLinkCount() throws GraphStoreException {
        return _collectionNodes.getLinkCount();
    }

    /**
     * Batch existence check; which of the given IDs count as existing is decided entirely by the
     * delegate.
     */
    public Set<EntityID> getExistingEntities(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getExistingEntities(entityIDs);
    }

    public Set<LinkID> getExistingLinks(Collection<LinkID> linkIDs) throws GraphStoreException {
        return _collectionNodes.getExistingLinks(linkIDs);
    }

    /**
     * Listed sets come from the view, so they may hold collection-node IDs rather than the model
     * entities they stand for.
     */
    @Override
    public Set<EntityID> getEntities() throws GraphStoreException {
        return _collectionNodes.getEntities();
    }

    @Override
    public Set<LinkID> getLinks() throws GraphStoreException {
        return _collectionNodes.getLinks();
    }

    @Override
    public Map<LinkID, LinkEntityIDs> getEntities(Collection<LinkID> linkIDs) throws GraphStoreException {
        return _collectionNodes.getEntities(linkIDs);
    }

    @Override
    public LinkEntityIDs getEntities(LinkID linkID) throws GraphStoreException {
        return _collectionNodes.getEntities(linkID);
    }

    /**
     * Each lookup comes in a batch form taking a collection and returning a map, and a single-ID
     * form; both go to the matching delegate overload.
     */
    public Map<LinkID, EntityID> getSources(Collection<LinkID> linkIDs) throws GraphStoreException {
        return _collectionNodes.getSources(linkIDs);
    }

    public EntityID getSource(LinkID linkID) throws GraphStoreException {
        return _collectionNodes.getSource(linkID);
    }

    public Map<LinkID, EntityID> getTargets(Collection<LinkID> linkIDs) throws GraphStoreException {
        return _collectionNodes.getTargets(linkIDs);
    }

    public EntityID getTarget(LinkID linkID) throws GraphStoreException {
        return _collectionNodes.getTarget(linkID);
    }

    public Set<LinkID> getLinksBetween(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getLinksBetween(entityIDs);
    }

    public Set<LinkID> getLinks(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getLinks(entityIDs);
    }

    public Map<EntityID, Set<LinkID>> getLinksMap(Collection<EntityID> entityIDs) throws GraphStoreException {
       return _collectionNodes.getLinksMap(entityIDs);
    }

    public Set<LinkID> getLinks(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getLinks(entityID);
    }

    @Override
    public Map<EntityID, Set<LinkID>> getOutgoing(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getOutgoing(entityIDs);
    }

    public Set<LinkID> getOutgoing(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getOutgoing(entityID);
    }

    @Override
    public Map<EntityID, Set<LinkID>> getIncoming(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getIncoming(entityIDs);
    }

    public Set<LinkID> getIncoming(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getIncoming(entityID);
    }

    /**
     * Parent and child sets are entity IDs, not links, as reported by the delegate for the view.
     */
    public Map<EntityID, Set<EntityID>> getParents(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getParents(entityIDs);
    }

    public Set<EntityID> getParents(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getParents(entityID);
    }

    public Map<EntityID, Set<EntityID>> getChildren(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getChildren(entityIDs);
    }

    public Set<EntityID> getChildren(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getChildren(entityID);
    }

    @Override
    public String toString() {
        return "CollectionNodeStructureReader{" +
                "_collectionNodes=" + _collectionNodes +
                '}';
    }

    @Override
    public Map<EntityID, Boolean> getPinned(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getPinned(entityIDs);
    }

    public boolean getPinned(EntityID entity) throws GraphStoreException {
        return _collectionNodes.getPinned(entity);
    }

    /**
     * Query helpers from here down, covering link-free entities, single-link children, per-entity
     * link counts and hasLinks, all pass straight through with no checks of their own.
     */
    public Set<EntityID> getAllEntitiesWithoutLinks() throws GraphStoreException {
        return _collectionNodes.getAllEntitiesWithoutLinks();
    }

    public Set<EntityID> getAllSingleLinkChildren(EntityID entity) throws GraphStoreException {
        return _collectionNodes.getAllSingleLinkChildren(entity);
    }

    public int getLinkCount(EntityID entity) throws GraphStoreException {
        return _collectionNodes.getLinkCount(entity);
    }

    public int getIncomingLinkCount(EntityID entity) throws GraphStoreException {
        return _collectionNodes.getIncomingLinkCount(entity);
    }

    public int getOutgoingLinkCount(EntityID entity) throws GraphStoreException {
        return _collectionNodes.getOutgoingLinkCount(entity);
    }

    public boolean hasLinks(EntityID entity) throws GraphStoreException {
        return _collectionNodes.hasLinks(entity);
    }
}
