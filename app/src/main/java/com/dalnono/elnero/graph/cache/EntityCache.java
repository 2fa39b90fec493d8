/*
 * A part cache that holds entities keyed by their entity IDs, with the name and capacity passed
 * straight through.
 */
package com.dalnono.elnero.graph.cache;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.ElneroEntity;

public class EntityCache extends PartCache<EntityID, ElneroEntity> {
    public EntityCache(String name, int capacity) {
        super(name, capacity);
    }
}
