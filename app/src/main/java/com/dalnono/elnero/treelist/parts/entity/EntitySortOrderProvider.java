package com.dalnono.elnero.treelist.parts.entity;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.data.sort.SortField;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;
import com.dalnono.elnero.treelist.parts.SortOrderProvider;

import java.util.Collections;
import java.util.List;

/**
 * Lists entities by their display value (store field 0), ascending.
 */
public class EntitySortOrderProvider implements SortOrderProvider {
    /**
     * The model is accepted but not used here.
     */
    public EntitySortOrderProvider(PartsTreelistModel<EntityID, ElneroEntity> model) {
    }

    @Override
    public List<SortField> getSortFields() {
        // Field 0 ascending, the same order the entity provider falls back to when it is given no
        // sort fields.
        return Collections.singletonList(new SortField(0, true));
    }
}
