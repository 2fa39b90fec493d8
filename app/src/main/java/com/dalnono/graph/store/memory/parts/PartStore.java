/*
 * Contract for holding a graph's entities and links by ID, with bulk map getters, single lookups,
 * puts, and removes that return what they removed.
 */
package com.dalnono.graph.store.memory.parts;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.util.Map;

public interface PartStore {
    public Map<EntityID, ElneroEntity> getEntities();
    public Map<LinkID, ElneroLink> getLinks();
    public ElneroEntity getEntity(EntityID entityID);
    public ElneroLink getLink(LinkID linkID);
    public void putEntity(EntityID entityID, ElneroEntity entity);
    public void putLink(LinkID linkID, ElneroLink link);
    public ElneroEntity removeEntity(EntityID entityID);
    public ElneroLink removeLink(LinkID linkID);
}
