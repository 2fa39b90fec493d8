/*
 * Answers every structure query by passing it unchanged to a CollectionNodes instance and
 * returning that result, so the graph seen through this reader is the collected view rather than
 * the model. It holds no state besides that reference and adds no checks, caching or copying of
 * its own. Results and GraphStoreExceptions are exactly those of CollectionNodes.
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
     * In CollectionNodeStructureStore this is the same instance that update and recollectAll
     * change, so answers follow the latest fired view mods.
     */
    private final CollectionNodes _collectionNodes;

    /**
     * The argument is stored without a check; a null one fails only when the first query calls
     * through it.
     */
    public CollectionNodeStructureReader(CollectionNodes collectionNodes) {
        _collectionNodes = collectionNodes;
    }

    @Override
    public boolean exists(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.exists(entityID);
    }

    @Override
    public boolean exists(LinkID linkID) throws GraphStoreException {
        return _collectionNodes.exists(linkID);
    }

    /**
     * Counts are those of the collected view as CollectionNodes reports them.
     */
    @Override
    public int getEntityCount() throws GraphStoreException {
        return _collectionNodes.getEntityCount();
    }

    @Override
    public int getLinkCount() throws GraphStoreException {
        return _collectionNodes.getLinkCount();
    }

    /**
     * The caller's collection is handed on as is; any filtering to existing IDs happens in
     * CollectionNodes.
     */
    @Override
    public Set<EntityID> getExistingEntities(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getExistingEntities(entityIDs);
    }

    @Override
    public Set<LinkID> getExistingLinks(Collection<LinkID> linkIDs) throws GraphStoreException {
        return _collectionNodes.getExistingLinks(linkIDs);
    }

    /**
     * getEntities is overloaded by argument. No argument gives all entity IDs, a collection of
     * link IDs gives each link's endpoints keyed by link, and a single link ID gives that link's
     * endpoints.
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
     * Sources and targets come in bulk and single forms; the bulk forms return maps keyed by link
     * ID.
     */
    @Override
    public Map<LinkID, EntityID> getSources(Collection<LinkID> linkIDs) throws GraphStoreException {
        return _collectionNodes.getSources(linkIDs);
    }

    @Override
    public EntityID getSource(LinkID linkID) throws GraphStoreException {
        return _collectionNodes.getSource(linkID);
    }

    @Override
    public Map<LinkID, EntityID> getTargets(Collection<LinkID> linkIDs) throws GraphStoreException {
        return _collectionNodes.getTargets(linkIDs);
    }

    @Override
    public EntityID getTarget(LinkID linkID) throws GraphStoreException {
        return _collectionNodes.getTarget(linkID);
    }

    @Override
    public Set<LinkID> getLinksBetween(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getLinksBetween(entityIDs);
    }

    @Override
    public Set<LinkID> getLinks(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getLinks(entityIDs);
    }

    /**
     * The bulk forms here and below key their results by entity ID, with one set of link or entity
     * IDs per entity.
     */
    @Override
    public Map<EntityID, Set<LinkID>> getLinksMap(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getLinksMap(entityIDs);
    }

    @Override
    public Set<LinkID> getLinks(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getLinks(entityID);
    }

    @Override
    public Map<EntityID, Set<LinkID>> getOutgoing(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getOutgoing(entityIDs);
    }

    @Override
    public Set<LinkID> getOutgoing(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getOutgoing(entityID);
    }

    @Override
    public Map<EntityID, Set<LinkID>> getIncoming(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getIncoming(entityIDs);
    }

    @Override
    public Set<LinkID> getIncoming(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getIncoming(entityID);
    }

    @Override
    public Map<EntityID, Set<EntityID>> getParents(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getParents(entityIDs);
    }

    @Override
    public Set<EntityID> getParents(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getParents(entityID);
    }

    @Override
    public Map<EntityID, Set<EntityID>> getChildren(Collection<EntityID> entityIDs) throws GraphStoreException {
        return _collectionNodes.getChildren(entityIDs);
    }

    @Override
    public Set<EntityID> getChildren(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getChildren(entityID);
    }

    @Override
    public String toString() {
        // The text includes the collection nodes' own toString.
        return "CollectionNodeStructureReader{" +
                "_collectionNodes=" + _collectionNodes +
                '}';
    }

    /**
     * Pinned flags come in a bulk form returning a map by entity ID and a single-entity form
     * returning a boolean.
     */
    @Override
    public Map<EntityID, Boolean> getPinned(Collection<EntityID> ids) throws GraphStoreException {
        return _collectionNodes.getPinned(ids);
    }

    @Override
    public boolean getPinned(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getPinned(entityID);
    }

    @Override
    public Set<EntityID> getAllEntitiesWithoutLinks() throws GraphStoreException {
        return _collectionNodes.getAllEntitiesWithoutLinks();
    }

    @Override
    public Set<EntityID> getAllSingleLinkChildren(EntityID entityID) throws GraphStoreException {
        return _collectionNodes.getAllSingleLinkChildren(entityID);
    }

    /**
     * Per-entity counts and hasLinks are forwarded too, so they describe the same view as
     * getLinks(EntityID).
     */
    @Override
    public int getLinkCount(EntityID entity) throws GraphStoreException {
        return _collectionNodes.getLinkCount(entity);
    }

    @Override
    public int getIncomingLinkCount(EntityID entity) throws GraphStoreException {
        return _collectionNodes.getIncomingLinkCount(entity);
    }

    @Override
    public int getOutgoingLinkCount(EntityID entity) throws GraphStoreException {
        return _collectionNodes.getOutgoingLinkCount(entity);
    }

    @Override
    public boolean hasLinks(EntityID entity) throws GraphStoreException {
        return _collectionNodes.hasLinks(entity);
    }
}
