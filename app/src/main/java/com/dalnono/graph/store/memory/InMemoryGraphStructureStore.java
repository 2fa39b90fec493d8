/*
 * Keeps a directed graph's structure in memory: a set of entity IDs, a map from each link ID to
 * its source and target, and a per-entity record of incoming links, outgoing links and a pinned
 * flag. Every mutator wraps its work in beginUpdate/endUpdate from the batch base class and writes
 * its net effect into one shared GraphStructureMods accumulator. An add and a remove of the same
 * ID in one accumulator cancel out. fireEvent detaches that accumulator, makes it read-only and
 * sends it to property-change listeners as "structureModified". Readers check existence first and
 * throw on unknown IDs rather than returning null.
 */
package com.dalnono.graph.store.memory;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.AbstractBatchUpdatable;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The same instance serves as store, reader and writer, so both accessors return this and reads
 * always see the latest writes.
 */
public class InMemoryGraphStructureStore extends AbstractBatchUpdatable<Boolean>
        implements GraphStructureStore, GraphStructureReader, GraphStructureWriter {

    private static final Logger LOG = Logger.getLogger(InMemoryGraphStructureStore.class.getName());
    private final GraphID _graphID;
    private final boolean IS_CHECK_MODS = true;
    /**
     * A key with a null value is a valid entity that has no links and has never been pinned;
     * existence is always tested with containsKey, never by a non-null value.
     */
    private final Map<EntityID, EntityInfo> _entities = new HashMap<>();
    /**
     * Holds each link's source and target, mirrored by the in/out sets in _entities; connect and
     * removeLink keep both sides in step.
     */
    private final Map<LinkID, LinkEntityIDs> _links = new HashMap<>();
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Pending changes since the last fireEvent; null means nothing is recorded yet, and
     * getEventMods creates it lazily.
     */
    private GraphStructureMods _eventMods;

    public InMemoryGraphStructureStore(GraphID graphID) {
        _graphID = graphID;
    }

    public GraphID getGraphID() {
        return _graphID;
    }

    @Override
    public GraphStructureReader getStructureReader() {
        return this;
    }

    public GraphStructureWriter getStructureWriter() {
        return this;
    }

    @Override
    public void endUpdate(Boolean layout) {
        if (layout != null && _eventMods != null) {
            _eventMods.setLayoutNew(layout);
        }

        super.endUpdate(layout);
    }

    public void add(Collection<EntityID> entityIDs) {
        // The outer begin/end pair wraps the per-entity nested pairs, so the whole collection
        // lands in the same accumulator.
        beginUpdate();
        try {
            for (EntityID entityID : entityIDs) {
                add(entityID);
            }
        } finally {
            endUpdate(null);
        }
    }

    public void add(EntityID entityID) {
        beginUpdate();
        try {
            // Throws on a duplicate, so any entities earlier in the same collection stay added.
            if (exists(entityID)) {
                throw new IllegalArgumentException("Entity already exists: " + entityID);
            }

            // Stored with a null info; addLinkToSource, addLinkToTarget or setPinned create the
            // EntityInfo when it is first needed.
            _entities.put(entityID, null);

            GraphStructureMods event = getEventMods();
            // Net-change bookkeeping: if the entity was removed earlier in this accumulator,
            // removing it from that set cancels the pair; e.g. remove E then add E records nothing
            // for E.
            if (!event.getEntitiesRemoved().remove(entityID)) {
                event.getEntitiesAdded().add(entityID);
            }
        } finally {
            endUpdate(null);
        }
    }

    public void connect(Map<LinkID, LinkEntityIDs> linkIDs) {
        beginUpdate();
        try {
            for (Map.Entry<LinkID, LinkEntityIDs> entry : linkIDs.entrySet()) {
                LinkID linkID = entry.getKey();
                LinkEntityIDs entityIDs = entry.getValue();
                // Goes through the three-argument overload, which builds a fresh LinkEntityIDs
                // from the entry's endpoints, so the caller's value object is not the one stored.
                connect(linkID, entityIDs.getSourceID(), entityIDs.getTargetID());
            }
        } finally {
            endUpdate(null);
        }
    }

    public void connect(LinkID linkID, LinkEntityIDs entityIDs) {
        beginUpdate();
        try {
            // All three checks run before any state changes, so a rejected link leaves the maps
            // untouched.
            if (exists(linkID)) {
                throw new IllegalArgumentException("Link already exists: " + linkID);
            }

            EntityID sourceID = entityIDs.getSourceID();
            if (!exists(sourceID)) {
                throw new IllegalArgumentException("Unable to add link " + linkID + ", source entity does not exist: " + sourceID);
            }

            EntityID targetID = entityIDs.getTargetID();
            if (!exists(targetID)) {
                throw new IllegalArgumentException("Unable to add link " + linkID + ", target entity does not exist: " + targetID);
            }

            // Source and target sets are filled before _links, so both directions of the index
            // exist once the link is visible through exists(linkID).
            addLinkToSource(sourceID, linkID);
            addLinkToTarget(targetID, linkID);
            _links.put(linkID, entityIDs);

            GraphStructureMods event = getEventMods();
            // linksRemoved is a map from link to its old endpoints, so remove returns null when
            // the link was not removed earlier in this accumulator; only then is it counted as
            // newly added.
            if (event.getLinksRemoved().remove(linkID) == null) {
                event.getLinksAdded().add(linkID);
            }
        } finally {
            endUpdate(null);
        }
    }

    public void connect(LinkID linkID, EntityID sourceID, EntityID targetID) {
        connect(linkID, new LinkEntityIDs(sourceID, targetID));
    }

    /**
     * Creates the info lazily for a link-free entity and the out set with capacity 1, since most
     * entities have few links.
     */
    private void addLinkToSource(EntityID sourceID, LinkID linkID) throws IllegalArgumentException {
        EntityInfo sourceLinks = _entities.get(sourceID);
        if (sourceLinks == null) {
            sourceLinks = new EntityInfo();
            _entities.put(sourceID, sourceLinks);
        }

        // The contains check only matters when the set already exists; it guards against the same
        // link being indexed twice on one entity.
        if (sourceLinks.out == null) {
            sourceLinks.out = new HashSet<>(1);
        } else if (sourceLinks.out.contains(linkID)) {
            throw new IllegalArgumentException("Unable to add link " + linkID + ", source entity already associated: " + sourceID);
        }
        sourceLinks.out.add(linkID);
    }

    private void addLinkToTarget(EntityID targetID, LinkID linkID) throws IllegalArgumentException {
        EntityInfo targetLinks = _entities.get(targetID);
        if (targetLinks == null) {
            targetLinks = new EntityInfo();
            _entities.put(targetID, targetLinks);
        }

        // Mirror of addLinkToSource for the target's incoming set.
        if (targetLinks.in == null) {
            targetLinks.in = new HashSet<>(1);
        } else if (targetLinks.in.contains(linkID)) {
            throw new IllegalArgumentException("Unable to add link " + linkID + ", target entity already associated: " + targetID);
        }
        targetLinks.in.add(linkID);
    }

    /**
     * Collects every link dropped along with the entities; a link between two removed entities is
     * reported once because the result is a set.
     */
    public Set<LinkID> removeEntities(Collection<EntityID> entityIDs) {
        beginUpdate();
        Set<LinkID> removedLinks = new HashSet<>();
        try {
            for (EntityID entityID : entityIDs) {
                Set<LinkID> links = removeEntity(entityID);
                removedLinks.addAll(links);
            }
        } finally {
            endUpdate();
        }

        return removedLinks;
    }

    /**
     * Drops every link touching the entity before the entity itself, so no link is left pointing
     * at a missing entity.
     */
    private Set<LinkID> removeEntity(EntityID entityID) {
        beginUpdate();
        Set<LinkID> removedLinks = new HashSet<>();
        try {
            if (!exists(entityID)) {
                throw new IllegalArgumentException("Entity does not exist: " + entityID);
            }

            EntityInfo links = _entities.get(entityID);
            if (links != null) {
                if (links.in != null) {
                    removedLinks.addAll(links.in);
                    // removeLinks iterates over a copy because removeFromTarget edits links.in
                    // while the loop runs.
                    removeLinks(links.in, true);
                }
                if (links.out != null) {
                    removedLinks.addAll(links.out);
                    removeLinks(links.out, true);
                }
            }

            _entities.remove(entityID);

            GraphStructureMods event = getEventMods();
            // Mirror of the add bookkeeping: an entity added and removed in the same accumulator
            // leaves no trace in either set.
            if (!event.getEntitiesAdded().remove(entityID)) {
                event.getEntitiesRemoved().add(entityID);
            }
        } finally {
            endUpdate();
        }
        return removedLinks;
    }

    public void removeLinks(Collection<LinkID> linkIDs) {
        beginUpdate();
        try {
            removeLinks(linkIDs, true);
        } finally {
            endUpdate(null);
        }
    }

    /**
     * Copying first means the caller may pass a live in/out set of an entity, which
     * removeFromSource and removeFromTarget shrink during the loop.
     */
    private void removeLinks(Collection<LinkID> linkIDs, boolean removeFromEntities) {
        Set<LinkID> copyOfIDs = new HashSet<>(linkIDs);
        for (LinkID linkID : copyOfIDs) {
            removeLink(linkID, removeFromEntities);
        }
    }

    private void removeLink(LinkID linkID, boolean removeFromEntities) {
        if (!exists(linkID)) {
            throw new IllegalArgumentException("Link does not exist: " + linkID);
        }

        // _links is updated first; the entity sets are then cleaned only when removeFromEntities
        // is true, which every caller in this class passes.
        LinkEntityIDs entities = _links.remove(linkID);
        if (removeFromEntities) {
            removeFromSource(entities.getSourceID(), linkID);
            removeFromTarget(entities.getTargetID(), linkID);
        }

        GraphStructureMods event = getEventMods();
        // Unless the link was added in this accumulator, its endpoints are kept in linksRemoved so
        // listeners can still tell what it connected.
        if (!event.getLinksAdded().remove(linkID)) {
            event.getLinksRemoved().put(linkID, entities);
        }
    }

    /**
     * Throws when the source has no info or the link is not among its outgoing links, which would
     * mean the two indexes had drifted apart.
     */
    private void removeFromSource(EntityID sourceID, LinkID linkID) throws IllegalArgumentException {
        EntityInfo links = _entities.get(sourceID);
        if (links == null) {
            throw new IllegalArgumentException("Source entity " + sourceID + " does not exist for link " + linkID);
        } else if (links.out != null && links.out.contains(linkID)) {
            links.out.remove(linkID);
        } else {
            throw new IllegalArgumentException("Source entity " + sourceID + " does not have outgoing link " + linkID);
        }
    }

    private void removeFromTarget(EntityID targetID, LinkID linkID) throws IllegalArgumentException {
        EntityInfo links = _entities.get(targetID);
        if (links == null) {
            throw new IllegalArgumentException("Target entity " + targetID + " does not exist for link " + linkID);
        } else if (links.in != null && links.in.contains(linkID)) {
            links.in.remove(linkID);
        } else {
            throw new IllegalArgumentException("Target entity " + targetID + " does not have incoming link " + linkID);
        }
    }

    /**
     * Listed links are removed first, then entities; removing an entity also drops its remaining
     * links, so a link should not be listed again once its entity has gone.
     */
    public void remove(Collection<EntityID> entityIDs, Collection<LinkID> linkIDs) {
        beginUpdate();
        try {
            for (LinkID linkID : linkIDs) {
                removeLink(linkID, true);
            }

            for (EntityID entityID : entityIDs) {
                removeEntity(entityID);
            }
        } finally {
            endUpdate(null);
        }
    }

    /**
     * Records every current entity and link as removed, netting out those added in this
     * accumulator, and then empties both maps.
     */
    public void clear() {
        beginUpdate();
        try {
            GraphStructureMods event = getEventMods();
            Set<EntityID> entitiesRemoved = event.getEntitiesRemoved();
            entitiesRemoved.addAll(_entities.keySet());
            Set<EntityID> entitiesAdded = event.getEntitiesAdded();
            // Example: with {A} present at the last event and B added since, removed becomes {A,
            // B} minus {B} = {A}, and added becomes empty.
            entitiesRemoved.removeAll(entitiesAdded);
            entitiesAdded.clear();

            Map<LinkID, LinkEntityIDs> linksRemoved = event.getLinksRemoved();
            linksRemoved.putAll(_links);
            Set<LinkID> linksAdded = event.getLinksAdded();
            // Removing from the keySet view also removes those entries from the linksRemoved map
            // itself.
            linksRemoved.keySet().removeAll(linksAdded);
            linksAdded.clear();

            _entities.clear();
            _links.clear();
        } finally {
            endUpdate(null);
        }
    }

    public void setPinned(Map<EntityID, Boolean> pinnedMap) throws GraphStoreException {
        try {
            // beginUpdate sits inside the try, so endUpdate runs in the finally even though the
            // pair is opened there.
            beginUpdate();
            for (Map.Entry<EntityID, Boolean> entry : pinnedMap.entrySet()) {
                EntityID entityID = entry.getKey();
                Boolean pinned = entry.getValue();
                // A null value in the map fails here on unboxing.
                setPinned(entityID, pinned.booleanValue());
            }
        } finally {
            endUpdate();
        }
    }

    public void setPinned(Collection<EntityID> entityIDs, boolean pinned) throws GraphStoreException {
        try {
            beginUpdate();
            for (EntityID entityID : entityIDs) {
                setPinned(entityID, pinned);
            }
        } finally {
            endUpdate();
        }
    }

    /**
     * Throws GraphStoreException rather than IllegalArgumentException for an unknown entity,
     * matching getPinned.
     */
    private void setPinned(EntityID entityID, boolean pinned) throws GraphStoreException {
        if (!_entities.containsKey(entityID)) {
            throw new GraphStoreException("Entity does not exist: " + entityID);
        }

        EntityInfo info = _entities.get(entityID);
        if (info == null) {
            info = new EntityInfo();
            _entities.put(entityID, info);
        }

        // Only a real change is recorded. Setting true then false in one accumulator leaves the
        // entity in unpinned only, not in neither set.
        if (pinned != info.pinned) {
            info.pinned = pinned;

            GraphStructureMods mods = getEventMods();
            Set<EntityID> entitiesPinned = mods.getEntitiesPinned();
            Set<EntityID> entitiesUnpinned = mods.getEntitiesUnpinned();
            if (pinned) {
                entitiesUnpinned.remove(entityID);
                entitiesPinned.add(entityID);
            } else {
                entitiesPinned.remove(entityID);
                entitiesUnpinned.add(entityID);
            }
        }
    }

    /**
     * Both exists methods are plain key lookups; every throwing reader and writer relies on them.
     */
    public boolean exists(EntityID entityID) {
        return _entities.containsKey(entityID);
    }

    public boolean exists(LinkID linkID) {
        return _links.containsKey(linkID);
    }

    @Override
    public int getEntityCount() {
        return _entities.size();
    }

    @Override
    public int getLinkCount() {
        return _links.size();
    }

    /**
     * Returns a new set holding only the given IDs that are present; unknown IDs are dropped, not
     * rejected.
     */
    public Set<EntityID> getExistingEntities(Collection<EntityID> entityIDs) throws GraphStoreException {
        Set<EntityID> existing = new HashSet<>(entityIDs);
        existing.retainAll(_entities.keySet());
        return existing;
    }

    public Set<LinkID> getExistingLinks(Collection<LinkID> linkIDs) throws GraphStoreException {
        Set<LinkID> existing = new HashSet<>(linkIDs);
        existing.retainAll(_links.keySet());
        return existing;
    }

    @Override
    public Set<EntityID> getEntities() {
        // A read-only view, not a snapshot: later adds and removes show through, and the store
        // must not change while a caller iterates it.
        return Collections.unmodifiableSet(_entities.keySet());
    }

    @Override
    public Set<LinkID> getLinks() {
        return Collections.unmodifiableSet(_links.keySet());
    }

    /**
     * Fails on the first unknown link, because getEntities(LinkID) throws.
     */
    public Map<LinkID, LinkEntityIDs> getEntities(Collection<LinkID> linkIDs) {
        Map<LinkID, LinkEntityIDs> entityIDs = new HashMap<>(linkIDs.size());
        for (LinkID linkID : linkIDs) {
            entityIDs.put(linkID, getEntities(linkID));
        }
        return entityIDs;
    }

    @Override
    public LinkEntityIDs getEntities(LinkID linkID) {
        if (!exists(linkID)) {
            throw new IllegalArgumentException("Link does not exist: " + linkID);
        }
        return _links.get(linkID);
    }

    public Map<LinkID, EntityID> getSources(Collection<LinkID> linkIDs) {
        Map<LinkID, EntityID> sourceIDs = new HashMap<>(linkIDs.size());
        for (LinkID linkID : linkIDs) {
            sourceIDs.put(linkID, getSource(linkID));
        }
        return sourceIDs;
    }

    public EntityID getSource(LinkID linkID) {
        return getEntities(linkID).getSourceID();
    }

    public Map<LinkID, EntityID> getTargets(Collection<LinkID> linkIDs) {
        Map<LinkID, EntityID> targetIDs = new HashMap<>(linkIDs.size());
        for (LinkID linkID : linkIDs) {
            targetIDs.put(linkID, getTarget(linkID));
        }
        return targetIDs;
    }

    public EntityID getTarget(LinkID linkID) {
        return getEntities(linkID).getTargetID();
    }

    @Override
    public Set<LinkID> getLinksBetween(Collection<EntityID> entityIDs) {
        Set<LinkID> links = new HashSet<>();

        Map<EntityID, Set<LinkID>> incoming = getIncoming(entityIDs);
        for (Map.Entry<EntityID, Set<LinkID>> entry : incoming.entrySet()) {
            Set<LinkID> incomingLinks = entry.getValue();
            for (LinkID incomingLink : incomingLinks) {
                EntityID sourceID = getSource(incomingLink);
                if (entityIDs.contains(sourceID)) {
                    links.add(incomingLink);
                }
            }
        }

        return links;
    }

    public Set<LinkID> getLinks(Collection<EntityID> entityIDs) {
        Set<LinkID> linkIDs = new HashSet<>();
        for (EntityID entityID : entityIDs) {
            linkIDs.addAll(getLinks(entityID));
        }
        return linkIDs;
    }

    public Map<EntityID, Set<LinkID>> getLinksMap(Collection<EntityID> entityIDs) {
        Map<EntityID, Set<LinkID>> linkIDs = new HashMap<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            linkIDs.put(entityID, getLinks(entityID));
        }
        return linkIDs;
    }

    /**
     * getInAndOut builds a new merged set, so the result is a copy the caller may change, unlike
     * getIncoming and getOutgoing.
     */
    public Set<LinkID> getLinks(EntityID entityID) {
        EntityInfo linkIDs = getEntityLinks(entityID);
        // a pinned entity without links has info but no link sets
        Set<LinkID> links = linkIDs != null ? linkIDs.getInAndOut() : null;
        return links != null ? links : Collections.<LinkID>emptySet();
    }

    /**
     * A null info means a link-free, unpinned entity, so 0 is correct; unknown entities still
     * throw in getEntityLinks.
     */
    public int getLinkCount(EntityID entity) throws GraphStoreException {
        EntityInfo linkIDs = getEntityLinks(entity);
        return linkIDs == null ? 0 : linkIDs.getLinkCount();
    }

    public int getIncomingLinkCount(EntityID entity) throws GraphStoreException {
        EntityInfo linkIDs = getEntityLinks(entity);
        return linkIDs == null ? 0 : linkIDs.getIncomingLinkCount();
    }

    public int getOutgoingLinkCount(EntityID entity) throws GraphStoreException {
        EntityInfo linkIDs = getEntityLinks(entity);
        return linkIDs == null ? 0 : linkIDs.getOutgoingLinkCount();
    }

    public boolean hasLinks(EntityID entity) throws GraphStoreException {
        return getLinkCount(entity) != 0;
    }

    public Map<EntityID, Set<LinkID>> getOutgoing(Collection<EntityID> entityIDs) {
        Map<EntityID, Set<LinkID>> linkIDs = new HashMap<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            linkIDs.put(entityID, getOutgoing(entityID));
        }
        return linkIDs;
    }

    /**
     * Returns a read-only view over the live out set, so it reflects later connects and removals
     * instead of a snapshot.
     */
    public Set<LinkID> getOutgoing(EntityID entityID) {
        EntityInfo linkIDs = getEntityLinks(entityID);
        Set<LinkID> outgoing = linkIDs != null ? linkIDs.out : Collections.<LinkID>emptySet();
        return outgoing != null ? Collections.unmodifiableSet(outgoing) : Collections.<LinkID>emptySet();
    }

    public Map<EntityID, Set<LinkID>> getIncoming(Collection<EntityID> entityIDs) {
        Map<EntityID, Set<LinkID>> linkIDs = new HashMap<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            linkIDs.put(entityID, getIncoming(entityID));
        }
        return linkIDs;
    }

    public Set<LinkID> getIncoming(EntityID entityID) {
        EntityInfo linkIDs = getEntityLinks(entityID);
        Set<LinkID> incoming = linkIDs != null ? linkIDs.in : Collections.<LinkID>emptySet();
        return incoming != null ? Collections.unmodifiableSet(incoming) : Collections.<LinkID>emptySet();
    }

    /**
     * Separates "unknown entity" (throws) from "known entity with null info" (returns null), which
     * every caller then treats as having no links.
     */
    private EntityInfo getEntityLinks(EntityID entityID) throws IllegalArgumentException {
        if (!exists(entityID)) {
            throw new IllegalArgumentException("Entity does not exist: " + entityID);
        }
        return _entities.get(entityID);
    }

    public Map<EntityID, Set<EntityID>> getParents(Collection<EntityID> entityIDs) {
        Map<EntityID, Set<EntityID>> parents = new HashMap<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            parents.put(entityID, getParents(entityID));
        }
        return parents;
    }

    /**
     * Maps each incoming link to its source; a set removes duplicates when several links come from
     * the same parent.
     */
    public Set<EntityID> getParents(EntityID entityID) {
        Set<EntityID> parents = new HashSet<>();
        Set<LinkID> incoming = getIncoming(entityID);
        for (LinkID linkID : incoming) {
            LinkEntityIDs entityIDs = getEntities(linkID);
            if (entityIDs.getTargetID().equals(entityID)) {
                parents.add(entityIDs.getSourceID());
            }
        }
        return parents;
    }

    public Map<EntityID, Set<EntityID>> getChildren(Collection<EntityID> entityIDs) {
        Map<EntityID, Set<EntityID>> children = new HashMap<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            children.put(entityID, getChildren(entityID));
        }
        return children;
    }

    /**
     * Children are the targets of outgoing links, collected the same way as parents.
     */
    public Set<EntityID> getChildren(EntityID entityID) {
        Set<EntityID> children = new HashSet<>();
        Set<LinkID> outgoing = getOutgoing(entityID);
        for (LinkID linkID : outgoing) {
            LinkEntityIDs entityIDs = getEntities(linkID);
            if (entityIDs.getSourceID().equals(entityID)) {
                children.add(entityIDs.getTargetID());
            }
        }
        return children;
    }

    public Map<EntityID, Boolean> getPinned(Collection<EntityID> entityIDs) throws GraphStoreException {
        Map<EntityID, Boolean> pinnedMap = new HashMap<>();
        for (EntityID entityID : entityIDs) {
            pinnedMap.put(entityID, getPinned(entityID));
        }
        return pinnedMap;
    }

    /**
     * Reading the flag also creates and stores an EntityInfo for an entity that had none, so the
     * null-info state does not survive this call.
     */
    public boolean getPinned(EntityID entityID) throws GraphStoreException {
        if (!_entities.containsKey(entityID)) {
            throw new GraphStoreException("Entity does not exist: " + entityID);
        }

        EntityInfo info = _entities.get(entityID);
        if (info == null) {
            info = new EntityInfo();
            _entities.put(entityID, info);
        }
        return info.pinned;
    }

    /**
     * Counts both null info and info whose in and out sets are empty, because removing links
     * leaves empty sets rather than nulling them.
     */
    public Set<EntityID> getAllEntitiesWithoutLinks() throws GraphStoreException {
        Set<EntityID> noLinkEnities = new HashSet<>();
        for (Map.Entry<EntityID, EntityInfo> entry : _entities.entrySet()) {
            EntityInfo info = entry.getValue();
            Set<LinkID> allLinks = info != null ? info.getInAndOut() : null;
            if (allLinks == null || allLinks.isEmpty()) {
                noLinkEnities.add(entry.getKey());
            }
        }
        return noLinkEnities;
    }

    /**
     * Keeps children that have no outgoing links and exactly one incoming link. info and info.in
     * are non-null here because each child is the target of at least one link.
     */
    public Set<EntityID> getAllSingleLinkChildren(EntityID entityID) throws GraphStoreException {
        Set<EntityID> children = getChildren(entityID);
        Set<EntityID> singleLinkChildren = new HashSet<>();
        for (EntityID childID : children) {
            EntityInfo info = _entities.get(childID);
            if (info.out == null || info.out.isEmpty()) {
                if (info.in.size() == 1) {
                    singleLinkChildren.add(childID);
                }
            }
        }
        return singleLinkChildren;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * The accumulator is detached and set to null before listeners run, so any change a listener
     * makes starts a fresh accumulator instead of altering the event being delivered.
     */
    protected void fireEvent() {
        printStructure();

        if (_eventMods != null && !_eventMods.isEmpty()) {
            GraphStructureMods eventMods = _eventMods;
            _eventMods = null;

            if (!eventMods.isEmpty()) {
                eventMods.makeReadOnly();
                // The old value is null, so PropertyChangeSupport never treats the two values as
                // equal and always notifies.
                _changeSupport.firePropertyChange("structureModified", null, eventMods);
            }
        }
    }

    /**
     * Lazily creates the accumulator; callers must use this rather than _eventMods directly, since
     * the field is null right after an event fires.
     */
    private GraphStructureMods getEventMods() {
        if (_eventMods == null) {
            _eventMods = new GraphStructureMods();
        }
        return _eventMods;
    }

    /**
     * Per-entity link index and pinned flag; each set stays null until first used, saving memory
     * on entities with few links.
     */
    private static class EntityInfo {
        public Set<LinkID> in = null;
        public Set<LinkID> out = null;
        public boolean pinned = false;

        /**
         * Returns null only when neither set exists; otherwise a new merged copy, which may be
         * empty once links are removed.
         */
        public Set<LinkID> getInAndOut() {
            if (in == null && out == null) {
                return null;
            } else {
                Set<LinkID> links = new HashSet<>();
                if (in != null) {
                    links.addAll(in);
                }
                if (out != null) {
                    links.addAll(out);
                }
                return links;
            }
        }

        private int getLinkCount() {
            return getIncomingLinkCount() + getOutgoingLinkCount();
        }

        private int getIncomingLinkCount() {
            return in == null ? 0 : in.size();
        }

        private int getOutgoingLinkCount() {
            return out == null ? 0 : out.size();
        }
    }

    /**
     * Does the dump only when FINEST is enabled, so nothing is built otherwise; it runs at the
     * start of every fireEvent call.
     */
    private void printStructure() {
        if (LOG.isLoggable(Level.FINEST)) {
            LOG.log(Level.FINEST, "Graph: {0}", _graphID);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<EntityID, EntityInfo> entry : _entities.entrySet()) {
                EntityID entityID = entry.getKey();
                sb.append(entityID).append(", ");
            }
            LOG.log(Level.FINEST, "Entities : {0}", sb);
            LOG.finest("Links:");
            for (Map.Entry<LinkID, LinkEntityIDs> entry : _links.entrySet()) {
                LinkID linkID = entry.getKey();
                LinkEntityIDs entityIDs = entry.getValue();
                LOG.log(Level.FINEST, "{0}: {1}", new Object[]{linkID, entityIDs});
            }
        }
    }
}
