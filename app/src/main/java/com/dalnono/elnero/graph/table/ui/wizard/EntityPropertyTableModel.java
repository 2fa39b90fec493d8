/*
 * Extends the property table with a last "Strict Matching" checkbox column for entity mappings.
 * Strict flags are kept per entity spec name in the graph's type-strict-properties map. When a
 * spec has no set there, only the spec's value property reads as strict. The first edit creates an
 * empty set, and from then on only the names in that set read as strict. The model also resolves a
 * mapping's spec name and type properties, and reports whether any entity of a spec already uses a
 * property.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.ElneroPartSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.table.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EntityPropertyTableModel extends PropertyTableModel {
    
    /**
     * Index of the last column, worked out once at construction from getColumnCount().
     */
    private final int STRICT_COLUMN = getColumnCount()-1;

    public EntityPropertyTableModel() {
    }

    @Override
    protected String[] getColumnNames() {
        String[] columnNames = super.getColumnNames();
        // copyOf grows the array by one empty slot, which is then filled. For example, 3 names
        // become 4, with "Strict Matching" at index 3.
        columnNames = Arrays.copyOf(columnNames, columnNames.length+1);
        columnNames[columnNames.length-1] = "Strict Matching";
        return columnNames;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if(STRICT_COLUMN == columnIndex){
            return Boolean.class;
        } else{
            return super.getColumnClass(columnIndex);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The strict column is editable even when the parent model would refuse the cell.
        return super.isCellEditable(rowIndex, columnIndex) || columnIndex == STRICT_COLUMN;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Before a graph and a mapping are set, every cell is empty.
        if(getTabularGraph() == null || getMap() == null)
            return null;
        
        if(STRICT_COLUMN == columnIndex){
            PropertyToColumnMap map = getMap();
            // Row r describes the table column map.getColumns()[r].
            PropertyDescriptor pd = map.getProperty(map.getColumns()[rowIndex]);
            boolean strict = false;
            if(pd != null){
                String specName = getSpecName(getMap());
                TabularGraph tabularGraph = getTabularGraph();
                Map<String, Set<String>> strictProps = tabularGraph.getTypeStrictProperties();
                Set<String> props = strictProps.get(specName);
                // Without an explicit set, the default is true only for the spec's value property.
                if(props == null){
                    strict = isValueProperty(specName, pd);
                } else {
                    strict = props.contains(pd.getName());
                }
            }
            return strict;
        }else{
            return super.getValueAt(rowIndex, columnIndex);
        }
    }
    
    private boolean isValueProperty(String specName, PropertyDescriptor pd){
        PropertyDescriptor valueProperty = 
                InheritanceHelper.getValueProperty((SpecRegistry) EntityRegistry.getDefault(), specName);
        return valueProperty != null && pd.getName().equals(valueProperty.getName());
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if(STRICT_COLUMN == columnIndex){
            PropertyToColumnMap map = getMap();
            // Rows whose column has no property ignore edits to the strict flag.
            if(map.getProperty(map.getColumns()[rowIndex]) == null) return;
            String specName = getSpecName(map);
            TabularGraph tabularGraph = getTabularGraph();
            Map<String, Set<String>> strictProps = tabularGraph.getTypeStrictProperties();
            Set<String> props = strictProps.get(specName);
            // The new set is created empty. Unticking a box for a spec that had no set therefore
            // also turns the value property's default strict flag off.
            if(props == null){
                props = new HashSet<>();
                strictProps.put(specName, props);
            }
            PropertyDescriptor pd = map.getProperty(map.getColumns()[rowIndex]);
            String propName = pd.getName();

            if(Boolean.TRUE.equals(value)){
                props.add(propName);
            } else{
                props.remove(propName);
            }
        } else{
            super.setValueAt(value, rowIndex, columnIndex);
        }
    }
    
    @Override
    protected String getSpecName(PropertyToColumnMap map){
        // The map must be a TabularGraphEntity, or the cast throws.
        return ((TabularGraphEntity)map).getEntitySpecName();
    }

    @Override
    protected DisplayDescriptorCollection getTypeProperties(PropertyToColumnMap map){
        ElneroEntitySpec spec = TabularGraphUtils.getSpec((TabularGraphEntity) map);
        // Returns null when no spec is found for the entity; otherwise looks up the properties by
        // the spec's type name.
        return spec == null ? null :
                InheritanceHelper.getAggregatedProperties(
                    (SpecRegistry) EntityRegistry.getDefault(), 
                    ((ElneroPartSpec)(Object)spec).getTypeName());
    }
    
    @Override
    protected boolean isMapped(TabularGraph tabularGraph, String specName, PropertyDescriptor property){
        // Every entity of the given spec is checked, so a property used by any one of them counts
        // as mapped.
        for(TabularGraphEntity entity : tabularGraph.getEntities()){
            if(entity.getEntitySpecName().equals(specName)){
                Set<PropertyDescriptor> pds = TabularGraphUtils.getProperties(entity);
                if(pds.contains(property)){
                    return true;
                }
            }
        }
        return false;
    }
}
