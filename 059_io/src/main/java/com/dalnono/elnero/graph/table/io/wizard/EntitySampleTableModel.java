package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JTable;

import org.openide.util.ImageUtilities;

/**
 * Table model for the sample part of the table. Manages updating of the table
 * headers and selection of the columns that belong to an entity.<br/>
 * <br/>
 * Toggling a column while the columns of a single entity are selected adds
 * the column to that entity or removes it from the graph.
 * 
 */
public class EntitySampleTableModel extends SampleTableModel
{
    
    @Override
    protected Object getHeaderValue(int col)
    {
        TabularGraphEntity ent = TabularGraphUtils.getEntity(getTabularGraph(), col);
        String colName = getTabularGraph().getColumnNames()[col];
        Object headerValue = null;
        if (ent != null)
        {
            // The number is the entity's 1-based position in the graph's entity list, the same
            // number used in the validation message.
            int count = getTabularGraph().getEntities().indexOf(ent) + 1;
            PropertyDescriptor prop = ent.getProperty(col);
            Image image = ent.getEntitySpec().getIcon(32);

            // A mapped column with no property yet gets an empty second header line instead of
            // "Unmapped".
            String headerText = createHTMLHeader(colName, (prop != null) ? prop.getDisplayName() : "");
            headerValue = new SampleHeader(ImageUtilities.image2Icon(image), headerText, count);
        }
        else
        {
            headerValue = createHTMLHeader(colName, "Unmapped");
        }
        return headerValue;
    }

    @Override
    protected void onColumnSelected(int col)
    {
        TabularGraphEntity entity = TabularGraphUtils.getEntity(getTabularGraph(), col);
        // Clicking a mapped column selects every column of its entity; unmapped columns keep the
        // plain selection.
        if (entity != null)
        {
            JTable tbl = getTable();
            if (tbl instanceof SampleTableModel.CustomizedSelectionTable)
            {
                SampleTableModel.CustomizedSelectionTable selectionTable = (SampleTableModel.CustomizedSelectionTable) tbl;
                selectionTable.select(entity.getColumns());
            }
        }
    }

    @Override
    protected void onColumnToggled(int[] selCols, int toggledCol, boolean add)
    {
        List<TabularGraphEntity> entities = TabularGraphUtils.getEntities(getTabularGraph(), selCols);
        // Toggling only edits an entity when the selection belongs to exactly one entity;
        // otherwise nothing is changed.
        if(entities.size() == 1)
        {
            if(add)
            {
                // A column already mapped to some entity is left where it is rather than moved
                // into this one.
                if(TabularGraphUtils.getEntity(getTabularGraph(), toggledCol) == null)
                {
                    //column is not mapped, add it to the current entity
                    PropertyDescriptor prop = TabularGraphUtils.getNextUnusedProperty(entities.get(0));
                    entities.get(0).put(toggledCol, prop);
                }
            }
            else
            {
                // Removing a toggled column takes it out of the whole graph, not only out of the
                // selected entity.
                getTabularGraph().remove(toggledCol);
            }
            updateTableHeaders();
        }
    }

    @Override
    protected void onTabularGraphChanged(final PropertyChangeEvent evt)
    {
        super.onTabularGraphChanged(evt);

        // Events raised while this model itself updates the graph are ignored, so headers are not
        // rebuilt for its own changes.
        if(isUpdatingTabularGraph())
            return;
        
        if ("entityAdded".equals(evt.getPropertyName())
                || "entityRemoved".equals(evt.getPropertyName())
                || "entityUpdated".equals(evt.getPropertyName())
                || "columnNamesChanged".equals(evt.getPropertyName()))
        { //update the table headers on change of entities or change of column names
            updateTableHeaders();
        }
    }
}
