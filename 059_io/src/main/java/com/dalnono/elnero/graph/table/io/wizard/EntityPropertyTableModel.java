/*
 * Adapts PropertyTableModel to entities: each PropertyToColumnMap is treated as a
 * TabularGraphEntity, its spec is the entity's spec, and the properties offered are those of the
 * spec's type together with the ones it inherits.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroPartSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;

/**
 * Table model for showing which properties and entity type contain the
 * currently selected columns.
 * 
 */
public class EntityPropertyTableModel extends PropertyTableModel
{
    @Override
    protected ElneroPartSpec getSpec(PropertyToColumnMap map)
    {
        return ((TabularGraphEntity) map).getEntitySpec();
    }

    @Override
    protected DisplayDescriptorCollection getTypeProperties(PropertyToColumnMap map)
    {
        EntityRegistry reg = EntityRegistry.getDefault();
        ElneroPartSpec spec = getSpec(map);
        // Aggregated properties are looked up by the spec's type name in the default registry.
        return InheritanceHelper.getAggregatedProperties(reg, spec.getTypeName());
    }

    @Override
    protected boolean isMapped(TabularGraph tbl, ElneroPartSpec spec, PropertyDescriptor prop)
    {
        // Returns true when any entity in the table whose spec equals spec already maps prop, so a
        // property used by one entity of a spec counts as mapped for that spec.
        for (TabularGraphEntity entity : tbl.getEntities())
        {
            if (entity.getEntitySpec().equals(spec))
            {
                if(TabularGraphUtils.getProperties(entity).contains(prop))
                    return true;
            }
        }
        return false;
    }
}
