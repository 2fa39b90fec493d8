/*
 * Table model listing the entities of the tabular graph registered under the source's graph name,
 * with each entity's stored name and its entity type display name. Renames and deletes do not
 * change the rows held here. Instead they hand the registered graph to a new DefaultTabularGraph,
 * rebuild the source against it through the source creator, and pass the result to the source
 * repository. Exceptions in those paths are printed rather than thrown, so an edit that fails
 * before the repository update leaves the stored source as it was.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.entities;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.transforms.tabular.TabularTransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformEntityNames;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.transforms.tabular.ui.TabularTransformSourceCreator;
import com.dalnono.elnero.transforms.tabular.ui.details.EditMappingsHelper;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.table.RowTableModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.openide.util.Exceptions;

public class TabularTransformEntitiesTableModel extends RowTableModel<TabularGraphEntity> {
    /**
     * The array order fixes the column indexes used below: 0 is the editable name and 1 the
     * read-only type.
     */
    public static final String[] COLUMNS = new String[] {
        "Entity Name",
        "Entity Type"
    };
    private final TabularTransformSource transformSource;

    public TabularTransformEntitiesTableModel(TabularTransformSource transformSource) {
        // Rows are fetched before the field is assigned, which is why getEntities is static and
        // takes the source as an argument.
        super(COLUMNS, getEntities(transformSource));
        this.transformSource = transformSource;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the name column can be edited; the type column is derived from the entity registry.
        return column == 0;
    }

    @Override
    public Object getValueFor(TabularGraphEntity entity, int column) {
        switch (column) {
            case 0:
                return getEntityName(entity);
            case 1:
                return getTypeDisplayName(entity);
            default:
                // Only the two indexes in COLUMNS exist; any other index is a caller error.
                throw new IllegalArgumentException("No column for index: " + column);
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Only name edits are handled. A null or blank value is dropped without notice and the old
        // name stays.
        if (columnIndex == 0 && value != null) {
            String strValue = value.toString();
            if (StringUtils.isNotBlank(strValue)) {
                try {
                    // Only the new DefaultTabularGraph built from the registered graph is passed
                    // to updateColumns and recreate.
                    TabularGraph tabularGraph = MappingRegistry.getDefault().get(transformSource.getTabularGraphName());
                    tabularGraph = new DefaultTabularGraph(tabularGraph);
                    EditMappingsHelper.updateColumns(transformSource, tabularGraph);
                    TabularGraphEntity entity = getRow(rowIndex);
                    // Names are keyed by the entity's first column. Putting into a new HashMap
                    // adds or replaces that key without changing the map returned by toMap. For
                    // example, an entity on columns 3 and 5 renamed to "Customer" stores 3 ->
                    // "Customer". An entity with no columns throws here, and the exception is only
                    // printed.
                    Map entityNames = new HashMap((Map)transformSource.getEntityNames().toMap());
                    entityNames.put(entity.getColumns()[0], value.toString());
                    TabularTransformSource txSource = this.transformSource.setEntityNames(new TabularTransformEntityNames(entityNames));
                    // The renamed source is rebuilt against the updated graph before it is stored,
                    // so names and columns are saved together.
                    txSource = TabularTransformSourceCreator.getDefault().recreate(txSource, tabularGraph, false);

                    TabularTransformSourceRepository.getInstance().update(txSource);
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    /**
     * A single-row delete goes through the same path as a multi-row delete.
     */
    public void removeRow(int index) {
        this.removeRows(new int[]{index});
    }

    public void removeRows(int[] indices) {
        // Indices are turned into entity objects first; removal then works on their columns, not
        // on row positions.
        List entities = this.getRows(indices);
        this.remove(entities);
    }

    private void remove(List<TabularGraphEntity> entities) {
        try {
            Args.notNull(entities, "entities");
            // Columns from every selected entity are pooled, keeping any duplicates. For example,
            // entities on [1, 2] and [4] give [1, 2, 4], and those columns are stripped from
            // entities in the new graph before the source is rebuilt.
            int[] columns = entities.stream()
                    .flatMapToInt(entity -> Arrays.stream(entity.getColumns()))
                    .toArray();
            TabularGraph tabularGraph = MappingRegistry.getDefault().get(transformSource.getTabularGraphName());
            tabularGraph = new DefaultTabularGraph(tabularGraph);
            tabularGraph.removeColumnsFromEntities(columns);
            TabularTransformSourceRepository.getInstance().update(
                    TabularTransformSourceCreator.getDefault().recreate(transformSource, tabularGraph, false)
            );
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private String getTypeDisplayName(TabularGraphEntity entity) {
        Args.notNull(entity, "entity");
        // Falls back to the raw spec name when the registry has no spec by that name or the spec
        // has no display name.
        ElneroEntitySpec spec = EntityRegistry.getDefault().get(entity.getEntitySpecName());
        String specDisplayName = spec != null ? spec.getDisplayName() : null;
        return specDisplayName != null ? specDisplayName : entity.getEntitySpecName();
    }

    private String getEntityName(TabularGraphEntity entity) {
        Args.notNull(entity, "entity");
        // Entities with no stored name show the placeholder "Unknown Name".
        return transformSource.getEntityNames().getName(entity).orElse("Unknown Name");
    }

    private static List<TabularGraphEntity> getEntities(TabularTransformSource transformSource) {
        Args.notNull(transformSource, "transformSource");
        String tabularGraphName = transformSource.getTabularGraphName();
        // A graph must be registered under this name before the model is built, because
        // getEntities is called on the lookup result directly.
        TabularGraph tabularGraph = MappingRegistry.getDefault().get(tabularGraphName);
        return tabularGraph.getEntities();
    }
}
