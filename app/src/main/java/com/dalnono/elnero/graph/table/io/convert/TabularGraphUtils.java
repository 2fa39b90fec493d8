/*
 * Static helpers for tabular import and export: row skipping by sampling rate and entity limit
 * from TabularGraphImportOptions, string trimming, mapping columns to target types, and building
 * entity and link type descriptors from column mappings. getEntityTypes and getLinkTypes run each
 * table item through toType, and both toType overloads end in updatePartType. That method splits
 * the mapped properties into match and other properties, sorts both, and records which column
 * feeds each slot. Entity types also get a spec index from a list that the caller passes in and
 * that grows as new spec names appear.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.table.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphEntityType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLinkType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphPartType;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabularGraphUtils {
    /**
     * Negative counts are always skipped. With sampling on, only counts that are multiples of the
     * rate are kept: at rate 3, rows 0, 3 and 6 are kept and rows 1, 2, 4 and 5 are skipped.
     */
    public static boolean ignoreRow(int rowCount) {
        return rowCount < 0
                || (TabularGraphImportOptions.isSamplingEnabled()
                    && rowCount % TabularGraphImportOptions.getSamplingRate() != 0);
    }

    /**
     * Reached once the count equals the limit, so with a limit of 100 a count of 100 already
     * returns true.
     */
    public static boolean isEntityLimitReached(int entityCount) {
        return TabularGraphImportOptions.isEntityLimitEnabled() && entityCount >= TabularGraphImportOptions.getEntityLimit();
    }

    public static int getEntityCount(GraphID graphID) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
        return structureReader.getEntityCount();
    }

    /**
     * Rewrites the list in place so callers keep their reference, and each value keeps its
     * position so column indexes stay valid. Null and non-string values are copied unchanged.
     */
    public static void trimRowValues(List<Object> row) {
        if(TabularGraphImportOptions.isTrimValues()) {
            List<Object> trimmedValues = new ArrayList<>(row.size());
            for(Object originalValue : row) {
                Object newValue = originalValue;
                if(originalValue instanceof String) {
                    String s = (String) originalValue;
                    newValue = s.trim();
                }
                trimmedValues.add(newValue);
            }

            row.clear();
            row.addAll(trimmedValues);
        }
    }

    /**
     * Resolves each mapped column's property type name through the default TypeRegistry. If two
     * items map the same column, the later item in the list wins because put replaces the earlier
     * entry.
     */
    public static Map<Integer, TypeDescriptor> getDesiredColumnTypes(final List<? extends PropertyToColumnMap> tableItems) {
        Map<Integer, TypeDescriptor> desiredColumnTypes = new HashMap<>();
        for (PropertyToColumnMap item : tableItems) {
            for (int column : item.getColumns()) {
                PropertyDescriptor pd = item.getProperty(column);
                TypeDescriptor type = TypeRegistry.getDefault().getType(pd.getType());
                desiredColumnTypes.put(column, type);
            }
        }

        return desiredColumnTypes;
    }

    /**
     * The array follows the order of getColumns, not the column numbers: columns {5, 2} give
     * [value for 5, value for 2].
     */
    public static Object[] toColumnValues(ElneroPart part, PropertyToColumnMap properties) {
        List<Object> values = new ArrayList<>();
        for(int column : properties.getColumns()) {
            PropertyDescriptor pd = properties.getProperty(column);
            Object value = part.getValue(pd);
            values.add(value);
        }
        return values.toArray();
    }
    
    /**
     * The stream is sequential, so entitySpecs is filled in list order and spec indexes follow the
     * order in which items appear. The IOException from a missing spec is wrapped because a lambda
     * passed to map cannot throw checked exceptions.
     */
    public static TabularGraphEntityType[] getEntityTypes(TabularGraph tabularGraph, final List<String> entitySpecs, List<TabularGraphEntity> entities) {
        return entities.stream().map((TabularGraphEntity entity) -> {
            try {
                return toType(tabularGraph, entitySpecs, entity);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }).toArray((int value)-> new TabularGraphEntityType[value]);
    }
    
    public static TabularGraphLinkType[] getLinkTypes(TabularGraph tabularGraph, List<TabularGraphLink> links) {
        return links.stream().map((TabularGraphLink link) -> {
            try {
                return toType(tabularGraph, link);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }).toArray((int value)-> new TabularGraphLinkType[value]);
    }
    
    /**
     * A spec name already in entitySpecs reuses its index, and a new name is appended. Specs A, B,
     * A become 0, 1, 0.
     */
    private static TabularGraphEntityType toType(TabularGraph tabularGraph, final List<String> entitySpecs, TabularGraphEntity entity) throws IOException {
        final String spec = entity.getEntitySpecName();
        EntityRegistry registry = EntityRegistry.getDefault();
        TabularGraphEntityType type = new TabularGraphEntityType();
        type.tabularEntity = entity;
        type.spec = entitySpecs.indexOf(spec);
        if (type.spec < 0) {
            type.spec = entitySpecs.size();
            entitySpecs.add(spec);
        }
        updatePartType(tabularGraph, type, entity, spec, registry);
        return type;
    }

    /**
     * Every link is typed against the manual link spec, whatever its columns are.
     */
    private static TabularGraphLinkType toType(TabularGraph tabularGraph, TabularGraphLink link) throws IOException {
        final String spec = ElneroLinkSpec.getManualSpec().getTypeName();
        LinkRegistry registry = LinkRegistry.getDefault();
        TabularGraphLinkType type = new TabularGraphLinkType();
        type.tabularLink = link;
        updatePartType(tabularGraph, type, link, spec, registry);
        return type;
    }    
    
    /**
     * Spec names with no entry in the type-strict map use an empty set, which turns on
     * value-property matching below.
     */
    private static TabularGraphPartType updatePartType(TabularGraph tabularGraph, final TabularGraphPartType type, final PropertyToColumnMap part, final String spec, final SpecRegistry registry) throws IOException {
        int[] columns = part.getColumns();
        Set<String> strict = tabularGraph.getTypeStrictProperties().get(spec);
        if (strict == null) {
            strict = Collections.EMPTY_SET;
        }
        List<PropertyDescriptor> matchProperties = new ArrayList<>();
        List<PropertyDescriptor> otherProperties = new ArrayList<>();
        // A null value property is taken to mean the spec is not installed, and the whole type
        // build fails with an IOException.
        PropertyDescriptor valueProperty = InheritanceHelper.getValueProperty(registry, spec);
        if(valueProperty == null) {
            throw new IOException("Entity of type \"" + spec + "\" is not currently installed. Please check that the required mapped entity types are available for tabular import/export.");
        }
        List<PropertyDescriptor> linkedProperties = valueProperty.getLinkedProperties();
        boolean valuePropFound = false;
        for (int i = 0; i < columns.length; i++) {
            int column = columns[i];
            PropertyDescriptor property = part.getProperty(column);
            // With strict properties, only columns whose property name is listed become match
            // properties. Without them, only the value property's column does, and every other
            // column goes to otherProperties.
            if (strict.contains(property.getName())) {
                matchProperties.add(property);
            } else {
                if (strict.isEmpty() && property.equals(valueProperty)) {
                    matchProperties.add(property);
                    valuePropFound = true;
                } else {
                    otherProperties.add(property);
                }
            }
        }

        PropertyDescriptor calculatedProperty = null;
        // When nothing is strict and the value property is not mapped to any column but has linked
        // properties, it is still added as a match property and its value is expected to be
        // computed rather than read from a column.
        if (strict.isEmpty() && !valuePropFound && !linkedProperties.isEmpty()) {
            calculatedProperty = valueProperty;
            matchProperties.add(calculatedProperty);
        }

        // Both lists are sorted by the PropertyDescriptor ordering, so the slot order does not
        // depend on column order. The index arrays below are filled against these sorted
        // positions.
        Collections.sort(matchProperties);
        Collections.sort(otherProperties);

        type.matchProperties = matchProperties.toArray(new PropertyDescriptor[matchProperties.size()]);
        type.otherProperties = otherProperties.toArray(new PropertyDescriptor[otherProperties.size()]);
        type.matchPropertyIndexes = new int[matchProperties.size()];
        type.otherPropertyIndexes = new int[otherProperties.size()];
        // Stores, for each sorted slot, the column it reads from. With column 0 mapped to the
        // value property "title" and column 1 to "url", and no strict set, matchProperties is
        // [title] with indexes [0], and otherProperties is [url] with indexes [1]. If two columns
        // map the same property, the later column's number is kept.
        for (int i = 0; i < columns.length; i++) {
            int column = columns[i];
            PropertyDescriptor property = part.getProperty(column);
            int index;
            index = matchProperties.indexOf(property);
            if (index >= 0) {
                type.matchPropertyIndexes[index] = column;
            }
            index = otherProperties.indexOf(property);
            if (index >= 0) {
                type.otherPropertyIndexes[index] = column;
            }
        }

        // A calculated property has no column, so its slot keeps the default 0 from the loop above
        // and is overwritten with -1 here. calculatedPropertyIndex records which match slot it
        // occupies.
        if (calculatedProperty != null) {
            for (int i = 0; i < type.matchProperties.length; i++) {
                PropertyDescriptor matchProperty = type.matchProperties[i];
                if (calculatedProperty.equals(matchProperty)) {
                    type.calculatedPropertyIndex = i;
                    type.matchPropertyIndexes[i] = -1;//mark as calculated.
                }
            }
        }

        return type;
    }
}
