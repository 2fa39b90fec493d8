package com.dalnono.elnero.detailview.list;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.treelist.parts.PartsTable;

import java.util.Collection;

/**
 * Selects the table's selected entities in the graph.
 */
public class EntitySyncButton extends SelectionSyncButton<EntityID, ElneroEntity> {
    /**
     * The table supplies the entity IDs that are passed to sync.
     */
    public EntitySyncButton(PartsTable<EntityID, ElneroEntity> table) {
        super(table);
    }

    @Override
    public void sync(GraphSelection selection, Collection<EntityID> partIDs) {
        // The IDs are handed to the graph selection as its model entity selection.
        selection.setSelectedModelEntities(partIDs);
    }
}
