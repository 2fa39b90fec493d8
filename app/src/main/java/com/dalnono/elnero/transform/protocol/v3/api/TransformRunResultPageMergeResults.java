package com.dalnono.elnero.transform.protocol.v3.api;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What merging one result page gave: the graph holding the page's entities and links, the outputs
 * of each input entity, the entities and links the run removed so far, and the count of entities
 * added.
 */
public class TransformRunResultPageMergeResults {

    private final GraphID graphId;
    private final Map<EntityID, List<EntityID>> inputToOutputEntities;
    private final Set<ElneroEntity> removedEntities;
    private final Map<ElneroLink, LinkEntityIDs> removedLinks;
    private final int addedEntitiesCount;

    /**
     * The collections are kept as passed, not copied, so the getters return the very instances the
     * merge filled.
     */
    TransformRunResultPageMergeResults(GraphID graphId, Map<EntityID, List<EntityID>> inputToOutputEntities,
            Set<ElneroEntity> removedEntities, Map<ElneroLink, LinkEntityIDs> removedLinks, int addedEntitiesCount) {
        this.graphId = graphId;
        this.inputToOutputEntities = inputToOutputEntities;
        this.removedEntities = removedEntities;
        this.removedLinks = removedLinks;
        this.addedEntitiesCount = addedEntitiesCount;
    }

    public GraphID getGraphId() {
        return graphId;
    }

    /**
     * Keyed by input entity ID. Each list holds the IDs of that input's outputs.
     */
    public Map<EntityID, List<EntityID>> getInputToOutputEntities() {
        return inputToOutputEntities;
    }

    public Set<ElneroEntity> getRemovedEntities() {
        return removedEntities;
    }

    public Map<ElneroLink, LinkEntityIDs> getRemovedLinks() {
        return removedLinks;
    }

    public int getAddedEntitiesCount() {
        return addedEntitiesCount;
    }
}
