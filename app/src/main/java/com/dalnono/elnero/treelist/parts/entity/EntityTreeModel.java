package com.dalnono.elnero.treelist.parts.entity;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.treelist.parts.PartsTable;
import com.dalnono.elnero.treelist.parts.PartsTreeModel;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;

/**
 * Parts tree over entities; adds only the entity part ID type.
 */
public class EntityTreeModel extends PartsTreeModel<EntityID> {
    public EntityTreeModel(PartsTable<EntityID, ElneroEntity> table, PartsTreelistModel<EntityID, ElneroEntity> model) {
        super(table, model);
    }
}
