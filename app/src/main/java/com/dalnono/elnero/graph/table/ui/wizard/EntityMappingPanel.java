package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.EntityDetector;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Mapping panel for entities: the selected columns become one entity of the type picked in the
 * "Map to" list.
 */
public class EntityMappingPanel extends MappingPanel
{
    /**
     * Hints by selection state; getHint returns HINT_MAPPED_MANY for any state other than unmapped
     * or mapped one.
     */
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

    /**
     * Detects the entity types, header and type rows of the sample file and maps the columns to
     * them.
     */
    public void attemptToPreMapEntities() throws IOException
    {
        // Detection can change the graph's header and type rows option, so the combo is refreshed
        // afterwards to show it.
        EntityDetector.getInstance().detectEntities(getTabularGraph(), getSampleFile());
        updateHtoComboBox();
    }

    @Override
    protected List getMappableItems()
    {
        // Copied before sorting so the registry's list keeps its order; sorted case-insensitively
        // by the same display name the combo renders.
        List<ElneroEntitySpec> specs = new ArrayList<>(EntityRegistry.getDefault().getAllVisible());
        specs.sort((o1, o2) -> o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName()));
        return specs;
    }

    @Override
    protected String getDisplayName(Object item)
    {
        return ((ElneroEntitySpec) item).getDisplayName();
    }

    @Override
    protected Object getItem(int column)
    {
        return TabularGraphUtils.getEntity(getTabularGraph(), column);
    }

    @Override
    protected List getItems(int[] columns)
    {
        return TabularGraphUtils.getEntities(getTabularGraph(), columns);
    }

    @Override
    protected Object getMappedItem(Object item)
    {
        // The combo holds entity specs, so a mapped entity is shown by its spec.
        return TabularGraphUtils.getSpec((TabularGraphEntity) item);
    }

    @Override
    protected void onComboChanged(Object type)
    {
        // Puts an entity of the chosen type over all selected columns.
        getTabularGraph().putEntity(((ElneroEntitySpec) type).getTypeName(), getSelectedColumns());
    }

    @Override
    protected void removeColumns(int[] columns)
    {
        getTabularGraph().removeColumnsFromEntities(columns);
    }

    @Override
    protected String getHint(int state)
    {
        return state == STATE_UNMAPPED ? HINT_UNMAPPED : state == STATE_MAPPED_ONE ? HINT_MAPPED_ONE : HINT_MAPPED_MANY;
    }
}
