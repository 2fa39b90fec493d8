package com.dalnono.elnero.graph.external.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each entity and link of an update to the entity or link it became in the target graph.
 */
public class GraphXUpdateResult {
    private final Map<ElneroEntity, ElneroEntity> _entities = new HashMap<ElneroEntity, ElneroEntity>();
    private final Map<ElneroLink, ElneroLink> _links = new HashMap<ElneroLink, ElneroLink>();

    public void putEntities(Map<ElneroEntity, ElneroEntity> entities) {
        // Adds to the entries already held; a key already present takes the new value, so several
        // batches can be merged.
        _entities.putAll(entities);
    }

    public void putLinks(Map<ElneroLink, ElneroLink> links) {
        // Same merging as putEntities: a repeated key keeps the later value.
        _links.putAll(links);
    }

    /**
     * The map held here is returned, not a copy, so changes made through it change this result.
     */
    public Map<ElneroEntity, ElneroEntity> getEntityMap() {
        return _entities;
    }

    public Map<ElneroLink, ElneroLink> getLinkMap() {
        return _links;
    }
}
