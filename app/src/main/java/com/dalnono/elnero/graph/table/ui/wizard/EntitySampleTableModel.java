/*
 * Supplies a sample-data table whose headers show the entity mapping. A mapped column's header is
 * a SampleHeader holding the entity's type icon, HTML text and 1-based entity number, which
 * HeaderColumnRenderer paints. An unmapped column gets plain HTML text. Selecting a column selects
 * all columns of its entity. Toggling a column adds it to, or removes it from, the single entity
 * that was selected before. Graph change events refresh the headers.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.IconSize;

import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;

public class EntitySampleTableModel extends SampleTableModel {

    @Override
    protected Object getHeaderValue(int column) {
        TabularGraphEntity entity = TabularGraphUtils.getEntity(getTabularGraph(), column);
        String columnName = getTabularGraph().getColumnNames()[column];
        Object headerValue;
        if(entity != null){
            // The number is 1-based, so the first entity shows 1. This keeps it above the
            // renderer's "greater than zero" test.
            int num = getTabularGraph().getEntities().indexOf(entity)+1;
            PropertyDescriptor pd = entity.getProperty(column);
            Icon icon = EntityImageFactory.getDefault().getTypeIcon(entity.getEntitySpecName(), IconSize.MEDIUM.getSize(), IconSize.MEDIUM.getSize());
            // A column that belongs to an entity but has no property gets an empty second line.
            String headerText = createHTMLHeader(columnName, pd != null ? pd.getDisplayName() : "");
            headerValue = new SampleHeader(icon, headerText, num);
        } else{
            headerValue = createHTMLHeader(columnName, "Unmapped");
        }
        return headerValue;
    }
    
    
    @Override
    protected void onColumnSelected(int column){
        final TabularGraphEntity entity = TabularGraphUtils.getEntity(getTabularGraph(), column);
        if(entity != null){
            JTable table = getTable();
            // Only a CustomizedSelectionTable can select the entity's full column set.
            if(table instanceof CustomizedSelectionTable){
                CustomizedSelectionTable cst = (CustomizedSelectionTable) table;
                cst.select(entity.getColumns());
            }
        }
    }

    @Override
    protected void onColumnToggled(
            int[] previousSelectedColumns,
            final int column, 
            final boolean isSelected){
        
        List<TabularGraphEntity> entities = 
                TabularGraphUtils.getEntities(getTabularGraph(), previousSelectedColumns);
        
        // Acts only when the previous selection covers exactly one entity. For example, if entity
        // A owns columns 1 and 2 and column 4 is toggled on, column 4 joins A with A's next unused
        // property.
        if(entities.size() == 1){
            
            if(isSelected){
                TabularGraphEntity entity = TabularGraphUtils.getEntity(getTabularGraph(), column);
                // A column that already belongs to an entity is left where it is.
                if(entity == null){
                    PropertyDescriptor pd = 
                            TabularGraphUtils.getNextUnusedProperty(entities.get(0));
                    entities.get(0).put(column, pd);
                }
            } else{
                // Deselecting removes the column from whichever entity holds it.
                getTabularGraph().removeColumnsFromEntities(new int[]{column});
            }
            updateTableHeaders();
        }
    }
    
    @Override
    protected void onTabularGraphChanged(PropertyChangeEvent evt) {
        super.onTabularGraphChanged(evt);
        // Events raised while this model is itself changing the graph are ignored here.
        if(isUpdatingTabularGraph()){
            return;
        }
        
        if("entityAdded".equals(evt.getPropertyName()) ||
           "entityRemoved".equals(evt.getPropertyName()) ||
           "entityUpdated".equals(evt.getPropertyName()) ||
           "columnNamesChanged".equals(evt.getPropertyName())){
               updateTableHeaders();
        }
    }    
}
