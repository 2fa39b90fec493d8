/*
 * Fills in the entity-specific parts of a MappingPanel: the sample and property table models, the
 * entity types offered in the "Map to" list, and lookups from column indexes to the
 * TabularGraphEntity holding them. Choosing a type in the list calls putEntity on the panel's
 * TabularGraph with that type and the currently selected columns.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * UI component for mapping columns to entities. 
 */
public class EntityMappingPanel extends MappingPanel
{
    private static final String HINT_UNMAPPED =
            "To create an entity: Select multiple \"Unmapped\" columns that should be mapped to an entity and then select the type of the entity from the \"Map to\" list.";
    private static final String HINT_MAPPED_ONE =
            "To modify an entity: To add or remove a column from the selected entity hold down <Ctrl> and click on the column. To change the property mapping change the appropriate value in the \"Property\" column above.";
    private static final String HINT_MAPPED_MANY =
            "To unmap columns: Click the \"Unmap column(s)\" button to unmap the selected columns.";

    public EntityMappingPanel()
    {
        super(new EntitySampleTableModel(), new EntityPropertyTableModel());
    }
    
    @Override
    protected List getMappableItems()
    {
        // Sorts a new list built from the visible specs, so the registry's own collection is not
        // reordered; names compare ignoring case, so "alpha" comes before "Beta".
        List<ElneroEntitySpec> entities = new ArrayList<>(EntityRegistry.getDefault().getAllVisible());
        Collections.sort(entities, new Comparator<ElneroEntitySpec>() {

            @Override
            public int compare(ElneroEntitySpec o1, ElneroEntitySpec o2)
            {
                return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
            }
        });
        return entities;
    }

    @Override
    protected Object getItem(int col)
    {
        // Looks the column up in the panel's current table each time, so later mapping changes are
        // seen.
        return TabularGraphUtils.getEntity(getTabularGraph(), col);
    }

    @Override
    protected List getItems(int[] cols)
    {
        return TabularGraphUtils.getEntities(getTabularGraph(), cols);
    }

    @Override
    protected Object getMappedItem(Object item)
    {
        // item must be a TabularGraphEntity; the value shown for it is its entity spec.
        return ((TabularGraphEntity) item).getEntitySpec();
    }

    @Override
    protected void onComboChanged(Object type)
    {
        // putEntity receives the column indexes selected at the moment the combo value changes.
        int[] cols = getSelectedColumns();

        ElneroEntitySpec entitySpec = (ElneroEntitySpec) type;
        getTabularGraph().putEntity(entitySpec, cols);
    }

    @Override
    protected String getHint(int selCols)
    {
        // Counts 0, 1 and 2 get the three hints in that order; any other count, including 3 or
        // more, gets an empty string.
        switch (selCols)
        {
            case 0:
                return HINT_UNMAPPED;
            case 1:
                return HINT_MAPPED_ONE;
            case 2:
                return HINT_MAPPED_MANY;
            default:
                return "";
        }
    }
}
