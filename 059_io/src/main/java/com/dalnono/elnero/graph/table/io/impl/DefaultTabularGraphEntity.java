/*
 * Ties an entity spec to the column-to-property mapping and change events it inherits, so an
 * entity type can own a set of table columns.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;

public class DefaultTabularGraphEntity  extends PropertyToColumnMapImpl implements TabularGraphEntity
{
    private ElneroEntitySpec _entitySpec;

    public DefaultTabularGraphEntity(ElneroEntitySpec entitySpec)
    {
        _entitySpec = entitySpec;
    }

    @Override
    public ElneroEntitySpec getEntitySpec()
    {
        return _entitySpec;
    }
}
