/*
 * Static helpers that query a TabularGraph or a single column map. They find the entities or links
 * that use given columns and collect the properties behind columns. They also pick the next
 * property a newly added column should take. DefaultTabularGraph calls getEntity to find the owner
 * of a column and getNextUnusedProperty when it maps new columns. Lookups walk the lists in order
 * and return the first match. isMapped scans every mapped column, so each property choice costs
 * time proportional to the number of columns already mapped.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TabularGraphUtils
{
    public static List<TabularGraphEntity> getEntities(TabularGraph tabularGraph, int[] columns)
    {
        List<TabularGraphEntity> res = new ArrayList<TabularGraphEntity>();
        for (TabularGraphEntity tabularGraphEntity :
                tabularGraph.getEntities()) {
            // An item is included if it holds at least one of the columns; an empty column array
            // matches nothing.
            if(isAnyMapped(tabularGraphEntity, columns)) {
                res.add(tabularGraphEntity);
            }
        }
        return res;
    }

    public static TabularGraphEntity getEntity(TabularGraph tabularGraph, int column)
    {
        for (TabularGraphEntity e : tabularGraph.getEntities()) {
            // Returns the first entity in list order that maps the column, or null if none does.
            if(e.contains(column))
                return e;
        }
        return null;
    }

    public static List<TabularGraphLink> getLinks(TabularGraph tabularGraph, int[] columns)
    {
        List<TabularGraphLink> res = new ArrayList<TabularGraphLink>();
        for (TabularGraphLink tabularGraphLink :
                tabularGraph.getLinks()) {
            if(isAnyMapped(tabularGraphLink, columns)) {
                res.add(tabularGraphLink);
            }
        }
        return res;
    }

    public static TabularGraphLink getLink(TabularGraph tabularGraph, int column)
    {
        for (TabularGraphLink l : tabularGraph.getLinks()) {
            if(l.contains(column)) {
                return l;
            }
        }
        return null;
    }

    public static boolean isAnyMapped(PropertyToColumnMap propertyToColumnMap, int... columns)
    {
        for (int column : columns) {
            if(propertyToColumnMap.contains(column))
                return true;
        }
        return false;
    }

    public static Set<PropertyDescriptor> getProperties(PropertyToColumnMap propertyToColumnMap, int... columns)
    {
        // A null or empty column list means every mapped column of the map.
        if(columns == null || columns.length == 0)
            columns = propertyToColumnMap.getColumns();

        Set<PropertyDescriptor> res = new HashSet<PropertyDescriptor>(columns.length);
        for (int column : columns) {
            // An explicitly given column that is not mapped makes getProperty throw
            // IllegalArgumentException.
            PropertyDescriptor prop = propertyToColumnMap.getProperty(column);
            // Columns mapped to null are skipped, and columns sharing a property collapse to one
            // set element.
            if(prop != null) {
                res.add(prop);
            }
        }
        return res;
    }
    
    
    public static PropertyDescriptor getNextUnusedProperty(TabularGraphEntity entity)
    {
        EntityRegistry registry = EntityRegistry.getDefault();
        String entityType = entity.getEntitySpec().getTypeName();

        // Preference order is the type's value property, then its display value property, then its
        // aggregated properties in the order the registry returns them; the first one no column of
        // the entity holds is chosen.
        PropertyDescriptor valueProperty = InheritanceHelper.getValueProperty(registry, entityType);
        if (valueProperty != null && !isMapped(entity, valueProperty)) {
            return valueProperty;
        }

        PropertyDescriptor displayValueProperty = InheritanceHelper.getDisplayValueProperty(registry, entityType);
        if (displayValueProperty != null && !isMapped(entity, displayValueProperty)) {
            return displayValueProperty;
        }

        for (DisplayDescriptor aggregatedProperty : InheritanceHelper.getAggregatedProperties(registry, entityType)) {
            if(!isMapped(entity, aggregatedProperty)) {
                return aggregatedProperty;
            }
        }

        // Null once every candidate is mapped; the caller then maps the column to null.
        return null;
    }



    public static PropertyDescriptor getNextUnusedProperty(TabularGraphLink entity)
    {
        // Links use the fixed manual link spec rather than the registry, with the same preference
        // order: value property, display value property, then the spec's properties.
        ElneroLinkSpec spec = ElneroLinkSpec.getManualSpec();

        DisplayDescriptor valueProperty = spec.getValueProperty();
        if (valueProperty != null && !isMapped(entity, valueProperty)) {
            return valueProperty;
        }

        DisplayDescriptor displayValueProperty = spec.getDisplayValueProperty();
        if (displayValueProperty != null && !isMapped(entity, displayValueProperty)) {
            return displayValueProperty;
        }

        for (DisplayDescriptor dd : spec.getProperties()) {
            if(!isMapped(entity, dd)) {
                return dd;
            }
        }

        return null;
    }

    private static boolean isMapped(PropertyToColumnMap map, PropertyDescriptor property)
    {
        int[] cols = map.getColumns();
        for (int col : cols) {
            // equals is called on the property itself, so the property must be non-null; a column
            // mapped to null never matches.
            if(property.equals(map.getProperty(col))) {
                return true;
            }
        }
        return false;
    }
}
