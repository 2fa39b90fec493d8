/*
 * Static helpers over a tabular graph: they find the entities or links that map given columns,
 * collect the descriptors a map uses, and pick the next property for a newly mapped column. Column
 * lookups scan the graph's lists in order and return the first hit. Property selection tries the
 * value property, then the display value property, then the rest, skipping any descriptor already
 * mapped, which is checked with equals against every mapped column. Entities resolve candidates
 * through the entity registry, while links always use the manual link spec.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.table.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Tabular graph utilities.
 *
 */
public class TabularGraphUtils {

    private TabularGraphUtils() {
    }

    /**
     * The result is cast to ElneroEntitySpec, so a registry entry of another type would throw a
     * ClassCastException.
     */
    public static ElneroEntitySpec getSpec(TabularGraphEntity entity) {
        return EntityRegistry.getDefault().get(entity.getEntitySpecName());
    }

    /**
     * An entity is included if it maps at least one of the columns; an empty columns array gives
     * an empty list.
     */
    public static List<TabularGraphEntity> getEntities(TabularGraph graph, int[] columns) {
        List<TabularGraphEntity> entities = new ArrayList<>();
        for (TabularGraphEntity entity : graph.getEntities()) {
            if (isAnyMapped(entity, columns)) {
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * Returns the first entity that maps the column, or null if none does. DefaultTabularGraph
     * relies on this when removing columns.
     */
    public static TabularGraphEntity getEntity(TabularGraph graph, int column) {
        for (TabularGraphEntity entity : graph.getEntities()) {
            if (entity.contains(column)) {
                return entity;
            }
        }
        return null;
    }

    public static List<TabularGraphLink> getLinks(TabularGraph graph, int[] columns) {
        List<TabularGraphLink> links = new ArrayList<>();
        for (TabularGraphLink link : graph.getLinks()) {
            if (isAnyMapped(link, columns)) {
                links.add(link);
            }
        }
        return links;
    }

    public static TabularGraphLink getLink(TabularGraph graph, int column) {
        for (TabularGraphLink link : graph.getLinks()) {
            if (link.contains(column)) {
                return link;
            }
        }
        return null;
    }

    public static boolean isAnyMapped(PropertyToColumnMap map, int... columns) {
        for (int column : columns) {
            if (map.contains(column)) {
                return true;
            }
        }
        return false;
    }

    public static Set<PropertyDescriptor> getProperties(PropertyToColumnMap map, int... columns) {
        int[] columnsToUse = columns;
        // A null or empty columns array means every mapped column of the map.
        if (columnsToUse == null || columnsToUse.length == 0) {
            columnsToUse = map.getColumns();
        }
        // Results go into a set, so a descriptor shared by several columns appears only once.
        Set<PropertyDescriptor> pds = new HashSet<>(columnsToUse.length);
        for (int column : columnsToUse) {
            PropertyDescriptor pd = map.getProperty(column);
            if (pd != null) {
                pds.add(pd);
            }
        }
        return pds;
    }

    public static PropertyDescriptor getNextUnusedProperty(TabularGraphEntity entity) {
        EntityRegistry registry = EntityRegistry.getDefault();
        String typeName = entity.getEntitySpecName();

        // 1. Try the Value Property
        PropertyDescriptor valuePd = InheritanceHelper.getValueProperty(registry, typeName);
        if (valuePd != null && !isMapped(entity, valuePd)) {
            return valuePd;
        }

        // 2. Try the Display Property
        Optional<PropertyDescriptor> displayValuePdOpt = InheritanceHelper.getDisplayValueProperty(registry, typeName);
        if (displayValuePdOpt.isPresent()) {
            PropertyDescriptor displayValuePd = displayValuePdOpt.get();
            if (!isMapped(entity, displayValuePd)) {
                return displayValuePd;
            }
        }

        // 3. Try all other Properties
        DisplayDescriptorCollection properties = InheritanceHelper.getAggregatedProperties(registry, typeName);
        for (DisplayDescriptor dd : properties) {
            if (!isMapped(entity, dd)) {
                return dd;
            }
        }

        return null;
    }

    public static PropertyDescriptor getNextUnusedProperty(TabularGraphLink link) {
        LinkRegistry registry = LinkRegistry.getDefault();
        // The link's own endpoints play no part: every link draws from the manual link spec, and
        // the registry is used only for the display value lookup.
        ElneroLinkSpec spec = ElneroLinkSpec.getManualSpec();
        String typeName = spec.getTypeName();

        // 1. Try the Value Property
        PropertyDescriptor valuePd = spec.getValueProperty();
        if (valuePd != null && !isMapped(link, valuePd)) {
            return valuePd;
        }

        // 2. Try the Display Property
        Optional<PropertyDescriptor> displayValuePdOpt = InheritanceHelper.getDisplayValueProperty(registry, typeName);
        if (displayValuePdOpt.isPresent()) {
            PropertyDescriptor displayValuePd = displayValuePdOpt.get();
            if (!isMapped(link, displayValuePd)) {
                return displayValuePd;
            }
        }

        // 3. Try all other Properties
        DisplayDescriptorCollection properties = spec.getProperties();
        for (DisplayDescriptor dd : properties) {
            if (!isMapped(link, dd)) {
                return dd;
            }
        }

        return null;
    }

    private static boolean isMapped(PropertyToColumnMap map, PropertyDescriptor descriptor) {
        // A linear scan that calls getProperty for each mapped column, so checking each candidate
        // costs one pass over the map.
        for (int column : map.getColumns()) {
            PropertyDescriptor pd = map.getProperty(column);
            if (descriptor.equals(pd)) {
                return true;
            }
        }
        return false;
    }
}
