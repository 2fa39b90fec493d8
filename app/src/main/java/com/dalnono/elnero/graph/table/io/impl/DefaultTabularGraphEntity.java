/*
 * Pairs a column-to-property map with the name of the entity spec that the columns populate.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;

/**
 * Default tabular graph entity
 *
 */
public class DefaultTabularGraphEntity extends PropertyToColumnMapImpl implements TabularGraphEntity {
    private final String _entitySpecName;

    public DefaultTabularGraphEntity(String entitySpecName) {
        this._entitySpecName = entitySpecName;
    }

    /**
     * Builds a new PropertyDescriptor from each mapped one and keeps the source's column order.
     */
    public DefaultTabularGraphEntity(TabularGraphEntity entity) {
        this(entity.getEntitySpecName());
        for (int column : entity.getColumns()) {
            PropertyDescriptor pd = new PropertyDescriptor(entity.getProperty(column));
            this.put(column, pd);
        }
    }

    @Override
    public String getEntitySpecName() {
        return _entitySpecName;
    }

    @Override
    public String toString() {
        return _entitySpecName + " " + super.toString();
    }

}
