/*
 * Records one structural change to a graph: entity and link IDs added or removed, per-entity
 * collection changes, pin changes, and a flag for a new layout. create builds a record by diffing
 * before and after snapshots of the entity sets and link maps. Other callers fill the collections
 * directly, because the getters return the live sets and maps rather than copies. makeReadOnly
 * then wraps every collection so later changes through the getters throw, and weakCopy produces a
 * fresh, writable record with the same contents.
 */
package com.dalnono.elnero.graph.store.structure;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GraphStructureMods {
    private Set<EntityID> _entitiesAdded;
    private Set<EntityID> _entitiesRemoved;
    private Map<EntityID, CollectionMods> _collectionMods;
    private Set<EntityID> _entitiesPinned;
    private Set<EntityID> _entitiesUnpinned;
    private Set<LinkID> _linksAdded;
    /**
     * Each removed link maps to the entity IDs it connected. create takes these values from the
     * before snapshot.
     */
    private Map<LinkID, LinkEntityIDs> _linksRemoved;
    /**
     * isEmpty does not check this flag, so a record whose only change is a new layout still counts
     * as empty.
     */
    private boolean _layoutNew;

    /**
     * Shallow copy: the collections are new, but their EntityID, LinkID, CollectionMods and
     * LinkEntityIDs elements are shared. It only reads the source, so it also works on a read-only
     * record, and the copy is always writable.
     */
    public static GraphStructureMods weakCopy(GraphStructureMods graphStructureMods) {
        GraphStructureMods graphStructureMods1 = new GraphStructureMods();
        graphStructureMods1._entitiesAdded.addAll(graphStructureMods._entitiesAdded);
        graphStructureMods1._entitiesRemoved.addAll(graphStructureMods._entitiesRemoved);
        graphStructureMods1._collectionMods.putAll(graphStructureMods._collectionMods);

        graphStructureMods1._entitiesPinned.addAll(graphStructureMods._entitiesPinned);
        graphStructureMods1._entitiesUnpinned.addAll(graphStructureMods._entitiesUnpinned);

        graphStructureMods1._linksAdded.addAll(graphStructureMods._linksAdded);
        graphStructureMods1._linksRemoved.putAll(graphStructureMods._linksRemoved);
        graphStructureMods1._layoutNew =graphStructureMods._layoutNew;
        return graphStructureMods1;
    }

    public GraphStructureMods() {
        _entitiesAdded = new HashSet<>();
        _entitiesRemoved = new HashSet<>();
        _collectionMods = new HashMap<>();
        _entitiesPinned = new HashSet<>();
        _entitiesUnpinned = new HashSet<>();
        _linksAdded = new HashSet<>();
        _linksRemoved = new HashMap<>();
        _layoutNew = false;
    }

    /**
     * Set differences: with entities before {A,B} and after {B,C}, added becomes {C} and removed
     * becomes {A}. Links are diffed the same way on their IDs.
     */
    public static synchronized GraphStructureMods create(Set<EntityID> entitiesBefore, Set<EntityID> entitiesAfter,
            Map<LinkID, LinkEntityIDs> linksBefore, Map<LinkID, LinkEntityIDs> linksAfter) {
        GraphStructureMods mods = new GraphStructureMods();

        Set<EntityID> modsAdded = mods.getEntitiesAdded();
        Set<EntityID> modsRemoved = mods.getEntitiesRemoved();
        Set<LinkID> linksAdded = mods.getLinksAdded();
        Map<LinkID, LinkEntityIDs> linksRemoved = mods.getLinksRemoved();

        // Added/removed entities
        modsAdded.addAll(entitiesAfter);
        // Adding all of after and then removing before leaves after minus before. Doing the
        // removal first, on the empty set, would leave all of after.
        modsAdded.removeAll(entitiesBefore);

        modsRemoved.addAll(entitiesBefore);
        modsRemoved.removeAll(entitiesAfter);

        // Added/removed links
        linksAdded.addAll(linksAfter.keySet());
        linksAdded.removeAll(linksBefore.keySet());

        // Copying the whole before map and then dropping the keys still present after keeps the
        // endpoint values of the vanished links. Removing through the keySet view removes the map
        // entries. A link whose ID survives with changed endpoints is reported as neither added
        // nor removed.
        linksRemoved.putAll(linksBefore);
        linksRemoved.keySet().removeAll(linksAfter.keySet());

        return mods;
    }

    public boolean isEmpty() {
        return _entitiesAdded.isEmpty() &&
                _entitiesRemoved.isEmpty() &&
                _collectionMods.isEmpty() &&
                _linksAdded.isEmpty() &&
                _linksRemoved.isEmpty() &&
                _entitiesPinned.isEmpty() &&
                _entitiesUnpinned.isEmpty();
    }

    /**
     * Every getter returns the backing collection itself. create fills a new record through these
     * references, and they stay writable until makeReadOnly.
     */
    public Set<EntityID> getEntitiesAdded() {
        return _entitiesAdded;
    }

    public Set<EntityID> getEntitiesRemoved() {
        return _entitiesRemoved;
    }

    public Map<EntityID, CollectionMods> getCollectionMods() {
        return _collectionMods;
    }

    public Set<EntityID> getEntitiesPinned() {
        return _entitiesPinned;
    }

    public Set<EntityID> getEntitiesUnpinned() {
        return _entitiesUnpinned;
    }

    public Set<LinkID> getLinksAdded() {
        return _linksAdded;
    }

    public Map<LinkID, LinkEntityIDs> getLinksRemoved() {
        return _linksRemoved;
    }

    public boolean isLayoutNew() {
        return  _layoutNew;
    }

    public void setLayoutNew(boolean layoutNew) {
        _layoutNew = layoutNew;
    }

    /**
     * Replaces each collection field with an unmodifiable view, so later mutation through the
     * getters throws UnsupportedOperationException. Calling it again just wraps again, and
     * setLayoutNew still works afterwards.
     */
    public void makeReadOnly() {
        _entitiesAdded = Collections.unmodifiableSet(_entitiesAdded);
        _entitiesRemoved = Collections.unmodifiableSet(_entitiesRemoved);
        _collectionMods = Collections.unmodifiableMap(_collectionMods);
        _entitiesPinned = Collections.unmodifiableSet(_entitiesPinned);
        _entitiesUnpinned = Collections.unmodifiableSet(_entitiesUnpinned);
        _linksAdded = Collections.unmodifiableSet(_linksAdded);
        _linksRemoved = Collections.unmodifiableMap(_linksRemoved);
    }

    @Override
    public String toString() {
        return "GraphStructureMods{" +
                "_entitiesAdded=" + _entitiesAdded +
                ", _entitiesRemoved=" + _entitiesRemoved +
                ", _collectionMods=" + _collectionMods +
                ", _entitiesPinned=" + _entitiesPinned +
                ", _entitiesUnpinned=" + _entitiesUnpinned +
                ", _linksAdded=" + _linksAdded +
                ", _linksRemoved=" + _linksRemoved +
                ", _layoutNew=" + _layoutNew +
                '}';
    }
}
