package com.dalnono.elnero.treelist.parts.entity;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;

/**
 * Each model gets its own provider and cache, named after it.
 */
public class EntityTreelistModel extends PartsTreelistModel<EntityID, ElneroEntity> {
    public EntityTreelistModel(String name, int[] columns) {
        super(name, columns, new EntityCachedLazyPartsProvider(name));
    }
}
