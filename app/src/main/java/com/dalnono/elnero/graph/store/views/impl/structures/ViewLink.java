/*
 * Models a view-side link between a source and a target entity, carrying the set of LinkIDs it
 * stands for; a non-empty set makes it a collection link. Equality and hashing use both the entity
 * pair and the link set.
 */
package com.dalnono.elnero.graph.store.views.impl.structures;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ViewLink {

    private final Set<LinkID> _collection; //Is the set of links part of this view link
    private final LinkEntityIDs _entities; //Combination of source and target EntityIDs

    public ViewLink(EntityID sourceID, EntityID targetID) {
        this._entities = new LinkEntityIDs(sourceID, targetID);
        this._collection = new HashSet<>();
    }

    /**
     * Builds its own LinkEntityIDs from the given one instead of keeping the caller's instance.
     */
    public ViewLink(LinkEntityIDs entities) {
        this._entities = new LinkEntityIDs(entities);
        this._collection = new HashSet<>();
    }

    /**
     * Stores the link set without copying, so it is shared with the caller; the
     * LinkEntityIDs-based overload below does the same.
     */
    public ViewLink(EntityID sourceID, EntityID targetID, Set<LinkID> collection) {
        this._entities = new LinkEntityIDs(sourceID, targetID);
        this._collection = collection;
    }

    public ViewLink(LinkEntityIDs entities, Set<LinkID> collection) {
        this._entities = new LinkEntityIDs(entities);
        this._collection = collection;
    }

    /**
     * Copies into a new set and a new LinkEntityIDs, so edits to the copy's set do not reach the
     * original.
     */
    public ViewLink(ViewLink viewLink) {
        _entities = new LinkEntityIDs(viewLink._entities);
        _collection = new HashSet<>();
        _collection.addAll(viewLink._collection);
    }

    /**
     * Returns the live set, so adding to it changes isCollection, equals and hashCode.
     */
    public Set<LinkID> getCollection() {
        return _collection;
    }

    public LinkEntityIDs getEntities() {
        return _entities;
    }

    public boolean isCollection() {
        return !_collection.isEmpty();
    }

    @Override
    public String toString() {
        return "ViewLink{" + "_collection=" + _collection + ", _entities=" + _entities + '}';
    }

    /**
     * Unlike ViewEntity, the hash includes the mutable link set, so adding to that set while the
     * ViewLink sits in a HashSet or serves as a HashMap key changes its hash, and lookups can miss
     * it.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + Objects.hashCode(this._collection);
        hash = 89 * hash + Objects.hashCode(this._entities);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ViewLink other = (ViewLink) obj;
        if (!Objects.equals(this._collection, other._collection)) {
            return false;
        }
        if (!Objects.equals(this._entities, other._entities)) {
            return false;
        }
        return true;
    }

}
