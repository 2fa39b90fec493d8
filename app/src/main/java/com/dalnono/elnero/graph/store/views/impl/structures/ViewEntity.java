/*
 * Models a view-side entity as a type name, a set of member entity IDs that makes it a collection
 * when non-empty, and its EntityLinks. StandAloneCollectionRule builds one for each qualifying
 * type and fills the member set through getCollection.
 */
package com.dalnono.elnero.graph.store.views.impl.structures;

import com.dalnono.elnero.core.EntityID;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ViewEntity {

    private final Set<EntityID> _collection;
    private final String _type;
    private final EntityLinks _viewAndModelLinks;

    /**
     * Starts with an empty member set, so isCollection stays false until members are added.
     */
    public ViewEntity(String type, EntityLinks viewAndModelLinks) {
        this._type = type;
        this._collection = new HashSet<>();
        this._viewAndModelLinks = viewAndModelLinks;
    }

    /**
     * Stores the given set without copying, so later changes made by the caller show up here.
     */
    public ViewEntity(String type, Set<EntityID> collection, EntityLinks viewAndModelLinks) {
        this._type = type;
        this._collection = collection;
        this._viewAndModelLinks = viewAndModelLinks;
    }

    /**
     * Builds a new member set and a new EntityLinks through its copy constructor, so the copy's
     * sets are independent of the original's; the type string is shared.
     */
    public ViewEntity(ViewEntity viewEntity) {
        _collection = new HashSet<>(viewEntity._collection.size());
        _collection.addAll(viewEntity._collection);
        _type = viewEntity._type;
        _viewAndModelLinks = new EntityLinks(viewEntity._viewAndModelLinks);
    }

    public Set<EntityID> getCollection() {
        return _collection;
    }

    public boolean isCollection() {
        return !_collection.isEmpty();
    }

    public String getType() {
        return _type;
    }

    public boolean collectionContains(EntityID entity) {
        return _collection.contains(entity);
    }

    public EntityLinks getAllLinks() {
        return _viewAndModelLinks;
    }

    /**
     * Empties the link sets and the members in place, after which isCollection returns false.
     */
    public void clear() {
        _viewAndModelLinks.clear();
        _collection.clear();
    }

    @Override
    public String toString() {
        return "ViewEntity{" + "_collection=" + _collection + ", _type=" + _type + ", _viewAndModelLinks=" + _viewAndModelLinks + '}';
    }

    @Override
    public int hashCode() {
        // Constant, since the collection and links are mutable
        int hash = 3;
        return hash;
    }

    /**
     * Compares type, members and links, all of which can change; together with the constant hash
     * this stays consistent for hash-based containers.
     */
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
        final ViewEntity other = (ViewEntity) obj;
        if (!Objects.equals(this._type, other._type)) {
            return false;
        }
        if (!Objects.equals(this._collection, other._collection)) {
            return false;
        }
        if (!Objects.equals(this._viewAndModelLinks, other._viewAndModelLinks)) {
            return false;
        }
        return true;
    }

}
