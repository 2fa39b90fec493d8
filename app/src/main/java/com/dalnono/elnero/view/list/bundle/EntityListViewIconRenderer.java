/*
 * An icon renderer for the entity list table that differs from its base renderer only by turning
 * on type names.
 */
package com.dalnono.elnero.view.list.bundle;

import com.dalnono.elnero.treelist.parts.entity.EntityHoverableIconRenderer;
import com.dalnono.elnero.treelist.parts.entity.EntityTable;

public class EntityListViewIconRenderer extends EntityHoverableIconRenderer {
    public EntityListViewIconRenderer(EntityTable table) {
        super(table);
    }

    @Override
    protected boolean displayTypeNames() {
        return true;
    }
}
