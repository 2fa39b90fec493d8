/*
 * Turns one row of column values into fresh entity and link instances, returned in maps keyed by
 * their descriptors so the converter can resolve link endpoints. Entities are created from each
 * descriptor's spec, while every link uses the manual link spec. Each mapped column's value is
 * copied into its property, and the property is added to the part first if it is absent. Missing
 * or null cells fall back to the property type's default value. A column with no property, or a
 * value the part rejects, raises RowImportException and aborts the whole row.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabularTranslator {
    /**
     * Carries only a message; the converter records that message as the row's error text.
     */
    public static class RowImportException extends Exception {

        public RowImportException(String s) {
            super(s);
        }
    }

    /**
     * One entity per descriptor. Any exception propagates, so no partial map is ever returned.
     */
    public static Map<TabularGraphEntity, ElneroEntity> translateEntities(List<TabularGraphEntity> entityMapping, ArrayList<Object> values) throws TypeInstantiationException, RowImportException {
        Map<TabularGraphEntity, ElneroEntity> map = new HashMap<TabularGraphEntity, ElneroEntity>(entityMapping.size());
        for (TabularGraphEntity entityDescriptor : entityMapping) {
            ElneroEntity entity = translate(entityDescriptor, values);
            map.put(entityDescriptor, entity);
        }
        return map;
    }

    private static ElneroEntity translate(TabularGraphEntity entityDescriptor, ArrayList<Object> row) throws TypeInstantiationException, RowImportException {
        ElneroEntitySpec spec = entityDescriptor.getEntitySpec();
        ElneroEntity entity = EntityFactory.getDefault().createInstance(spec, false);
        translateProperties(entityDescriptor, entity, row);
        return entity;
    }

    public static Map<TabularGraphLink, ElneroLink> translateLinks(List<TabularGraphLink> linkMapping, ArrayList<Object> values) throws TypeInstantiationException, RowImportException {
        Map<TabularGraphLink, ElneroLink> map = new HashMap<TabularGraphLink, ElneroLink>(linkMapping.size());
        for (TabularGraphLink linkDescriptor : linkMapping) {
            ElneroLink link = translate(linkDescriptor, values);
            map.put(linkDescriptor, link);
        }
        return map;
    }

    private static ElneroLink translate(TabularGraphLink linkDescriptor, ArrayList<Object> row) throws RowImportException {
        // Links differ only by their mapped properties, because they all share the manual spec.
        ElneroLinkSpec spec = ElneroLinkSpec.getManualSpec();
        ElneroLink link = LinkFactory.createInstance(spec);
        translateProperties(linkDescriptor, link, row);
        return link;
    }

    private static void translateProperties(PropertyToColumnMap propToColMap, ElneroPart part, ArrayList<Object> values) throws RowImportException {
        // Columns are processed in getColumns order, and the first failing column stops
        // translation of the part.
        for (int column : propToColMap.getColumns()) {
            PropertyDescriptor prop = propToColMap.getProperty(column);
            if (prop == null)
                throw new RowImportException("No property set for mapped column: " + column);

            Object value = getValue(column, values, prop);
            try {
                setProperty(part, prop, value);
            } catch (IllegalArgumentException iae) {
                throw new RowImportException(iae.getMessage());
            }
        }
    }

    /**
     * A column past the end of the row is treated like a null cell. For example, with 3 values and
     * column 5, the result is the type's default value.
     */
    private static Object getValue(int column, ArrayList<Object> values, PropertyDescriptor prop) {
        Object value = null;
        if (column < values.size())
            value = values.get(column);
        if (value == null) {
            value = TypeRegistry.getDefault().getType(prop.getType()).getDefaultValue();
        }
        return value;
    }

    private static void setProperty(ElneroPart part, PropertyDescriptor prop, Object value) {
        // The contains check keeps the descriptor from being added twice when the same part is
        // written again.
        if (!part.getProperties().contains(prop)) {
            part.getProperties().add(prop);
        }
        part.setValue(prop, value);
    }
}
