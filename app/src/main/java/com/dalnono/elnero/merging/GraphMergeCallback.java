/*
 * Callback through which a merger reports each entity or link that is either transferred into the
 * destination or merged with a counterpart there, and each batch of deleted entities or links.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.awt.Point;
import java.util.Map;
import java.util.Set;

public interface GraphMergeCallback {
    void onEntityTransferred(ElneroEntity entity, ElneroEntity newEntity);
    void onEntitiesMerged(ElneroEntity entity, ElneroEntity newEntity);
    void onLinkTransferred(ElneroLink link, ElneroLink newLink);
    void onLinksMerged(ElneroLink link, ElneroLink newLink);
    /**
     * Deleted entities arrive as one set, along with a map from entity ID to a Point for the
     * entries to restore.
     */
    void onEntitiesDeleted(Set<ElneroEntity> entities, Map<EntityID, Point> toRestore);
    void onLinksDeleted(Map<ElneroLink, LinkEntityIDs> links);
}
