/*
 * Collects entities and links changed in a graph, keyed by ID, in two maps that callers fill
 * through the returned getters. makeReadOnly swaps both maps for unmodifiable views, after which
 * any put through a getter throws UnsupportedOperationException.
 */
package com.dalnono.elnero.graph.store.data;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to reflect modified entities/links.
 */
public class GraphDataMods {

    private Map<EntityID, ElneroEntity> _entitiesUpdated = new HashMap<EntityID, ElneroEntity>();
    private Map<LinkID, ElneroLink> _linksUpdated = new HashMap<LinkID, ElneroLink>();

    public GraphDataMods() {
    }

    /**
     * Copies the entries into fresh HashMaps, so the copy can still be changed even if the source
     * was made read-only; the entity and link objects themselves are shared, not copied.
     */
    public static GraphDataMods weakCopy(GraphDataMods graphDataMods) {
        GraphDataMods gdm = new GraphDataMods();
        gdm._entitiesUpdated.putAll(graphDataMods._entitiesUpdated);
        gdm._linksUpdated.putAll(graphDataMods._linksUpdated);
        return gdm;
    }

    public boolean isEmpty() {
        return _entitiesUpdated.isEmpty() && _linksUpdated.isEmpty();
    }
    
    public Map<EntityID, ElneroEntity> getEntitiesUpdated() {
        return _entitiesUpdated;
    }

    public Map<LinkID, ElneroLink> getLinksUpdated() {
        return _linksUpdated;
    }

    public void makeReadOnly() {
        _entitiesUpdated = Collections.unmodifiableMap(_entitiesUpdated);
        _linksUpdated = Collections.unmodifiableMap(_linksUpdated);
    }

    @Override
    public String toString() {
        return "GraphDataMods{" + "entitiesUpdated=" + _entitiesUpdated + ", linksUpdated=" + _linksUpdated + '}';
    }
}
