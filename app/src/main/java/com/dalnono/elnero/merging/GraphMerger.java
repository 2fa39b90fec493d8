/*
 * Merges an extra graph into a destination graph: setGraphs takes both graph IDs and an entity
 * filter, append returns a boolean, and the getters expose matched entities plus entity and link
 * mappings.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.util.Map;
import java.util.Set;

public interface GraphMerger {
    void setGraphs(GraphID destGraphID, GraphID extraGraphID, EntityFilter entityFilter);
    Map<ElneroEntity, ElneroEntity> getMatches();
    boolean append();
    Map<ElneroEntity, ElneroEntity> getEntityMapping();
    Map<ElneroLink, ElneroLink> getLinkMapping();
    /**
     * These parameters have the same types as the callback's deletion events.
     */
    void setRemovedEntities(Set<ElneroEntity> toRemove);
    void setRemovedLinks(Map<ElneroLink, LinkEntityIDs> toRemove);
}
