/*
 * Interface with callbacks for a graph merge: entity and link transfers or merges each pass a
 * source and a target, and deletions pass an entity set or a link map.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.util.Map;
import java.util.Set;

public interface GraphMergeCallback
{
    void onEntityTransferred(ElneroEntity sourceEntity, ElneroEntity targetEntity);

    void onEntitiesMerged(ElneroEntity sourceEntity, ElneroEntity targetEntity);

    void onLinkTransferred(ElneroLink sourceLink, ElneroLink targetLink);

    void onLinksMerged(ElneroLink sourceLink, ElneroLink targetLink);

    void onEntitiesDeleted(Set<ElneroEntity> entities);

    /**
     * Each deleted link is a key mapped to a LinkEntityIDs value.
     */
    void onLinksDeleted(Map<ElneroLink, LinkEntityIDs> links);
}
