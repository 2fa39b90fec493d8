package com.dalnono.elnero.graph.store.view;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Mappings of a view that shows the model as it is: every view ID is the model ID of the same
 * item, and an ID belongs to both when the model structure holds it.
 */
public class DefaultGraphModelViewMappings implements GraphModelViewMappings {
    private final GraphStructureReader _reader;

    public DefaultGraphModelViewMappings(GraphStructureReader reader) {
        _reader = reader;
    }

    @Override
    public Map<EntityID, Set<EntityID>> getModelEntitiesMap(Collection<EntityID> viewEntities) throws GraphStoreException {
        // Each view ID maps to a one-element set holding itself; a repeated input ID gives a
        // single key. Existence is not checked here.
        Map<EntityID, Set<EntityID>> result = new HashMap<>();
        for (EntityID id : viewEntities) {
            result.put(id, getModelEntities(id));
        }
        return result;
    }

    @Override
    public Set<EntityID> getModelEntities(Collection<EntityID> viewEntities) throws GraphStoreException {
        // Copied into a new set, so duplicates collapse and the caller may change the result.
        return new HashSet<>(viewEntities);
    }

    @Override
    public Set<EntityID> getModelEntities(EntityID viewEntity) throws GraphStoreException {
        // An immutable one-element set; callers must not add to it.
        return Collections.singleton(viewEntity);
    }

    @Override
    public Map<LinkID, Set<LinkID>> getModelLinksMap(Collection<LinkID> viewLinks) throws GraphStoreException {
        // Same as the entity map: each link ID maps to a set of itself, with no existence check.
        Map<LinkID, Set<LinkID>> result = new HashMap<>();
        for (LinkID id : viewLinks) {
            result.put(id, getModelLinks(id));
        }
        return result;
    }

    @Override
    public Set<LinkID> getModelLinks(Collection<LinkID> viewLinks) throws GraphStoreException {
        // Copied into a new set, so duplicates collapse and the caller may change the result.
        return new HashSet<>(viewLinks);
    }

    @Override
    public Set<LinkID> getModelLinks(LinkID viewLink) throws GraphStoreException {
        // An immutable one-element set; callers must not add to it.
        return Collections.singleton(viewLink);
    }

    @Override
    public EntityID getViewEntity(EntityID modelEntity) throws GraphStoreException {
        // Null when the structure lacks the ID, unlike the model lookups above, which return the
        // ID unchecked.
        return _reader.exists(modelEntity) ? modelEntity : null;
    }

    @Override
    public LinkID getViewLink(LinkID modelLink) throws GraphStoreException {
        return _reader.exists(modelLink) ? modelLink : null;
    }

    @Override
    public boolean isModelAndViewEntity(EntityID id) throws GraphStoreException {
        // Model and view are one here, so all three entity checks are the same exists test.
        return _reader.exists(id);
    }

    @Override
    public boolean isModelEntity(EntityID id) throws GraphStoreException {
        return _reader.exists(id);
    }

    @Override
    public boolean isViewEntity(EntityID id) throws GraphStoreException {
        return _reader.exists(id);
    }

    @Override
    public boolean isOnlyViewEntity(EntityID id) throws GraphStoreException {
        // No item can be in the view alone or the model alone, so the "only" checks are always
        // false.
        return false;
    }

    @Override
    public boolean isOnlyModelEntity(EntityID id) throws GraphStoreException {
        return false;
    }

    @Override
    public boolean isModelAndViewLink(LinkID id) throws GraphStoreException {
        // Model and view are one here, so all three link checks are the same exists test.
        return _reader.exists(id);
    }

    @Override
    public boolean isModelLink(LinkID id) throws GraphStoreException {
        return _reader.exists(id);
    }

    @Override
    public boolean isViewLink(LinkID id) throws GraphStoreException {
        return _reader.exists(id);
    }

    @Override
    public boolean isOnlyViewLink(LinkID id) throws GraphStoreException {
        return false;
    }

    @Override
    public boolean isOnlyModelLink(LinkID id) throws GraphStoreException {
        return false;
    }
}
