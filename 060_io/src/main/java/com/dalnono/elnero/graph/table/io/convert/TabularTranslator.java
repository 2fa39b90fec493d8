/*
 * Turns one table row into graph objects: for each entity or link mapping it creates a fresh
 * object from the default factory and copies every mapped column's cell into the matching
 * property. The results come back in maps keyed by the mapping object, so callers can tell which
 * created object belongs to which mapping. A mapped column with no property, or a value the object
 * rejects, aborts the row with RowImportException.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.LinkFactory;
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

    public static Map<TabularGraphEntity, ElneroEntity> translateEntities(List<TabularGraphEntity> in, ArrayList<Object> row) throws TypeInstantiationException, RowImportException {
        // A HashMap keyed by mapping: two mappings that are equal collapse into one entry, with
        // the later translation replacing the earlier.
        Map<TabularGraphEntity, ElneroEntity> out = new HashMap<TabularGraphEntity, ElneroEntity>(in.size());

        for (TabularGraphEntity tmpIn : in) {
            out.put(tmpIn, translate(tmpIn, row));
        }

        return out;
    }

    private static ElneroEntity translate(TabularGraphEntity in, ArrayList<Object> row) throws TypeInstantiationException, RowImportException {
        // we need the factory to instantiate this entity, in order to make sure it has all properties it needs

        EntityFactory factory = EntityFactory.getDefault();
        ElneroEntity out = (ElneroEntity) factory.createInstance(in.getEntitySpecName(), false);

        translateProperties(in, out, row);

        return out;
    }

    public static Map<TabularGraphLink, ElneroLink> translateLinks(List<TabularGraphLink> in, ArrayList<Object> row) throws TypeInstantiationException, RowImportException {
        Map<TabularGraphLink, ElneroLink> out = new HashMap<TabularGraphLink, ElneroLink>(in.size());

        for (TabularGraphLink tmpIn : in) {
            out.put(tmpIn, translate(tmpIn, row));
        }

        return out;
    }

    private static ElneroLink translate(TabularGraphLink in, ArrayList<Object> row) throws RowImportException {
        LinkFactory factory = LinkFactory.getDefault();
        // Every link is built from the manual link spec; nothing in the link mapping selects
        // another spec.
        ElneroLink out = factory.createInstance(ElneroLinkSpec.getManualSpec());

        translateProperties(in, out, row);

        return out;
    }

    private static void translateProperties(PropertyToColumnMap propertyMap, ElneroPart graphObj, ArrayList<Object> row) throws RowImportException {
        for (int colIdx : propertyMap.getColumns()) {
            PropertyDescriptor prop = propertyMap.getProperty(colIdx);
            // A column listed by getColumns() but without a property stops the whole row rather
            // than being skipped.
            if (prop == null) {
                throw new RowImportException("No property set for mapped column: " + colIdx);
            }
            Object value = getValue(colIdx, row, prop);
            try {
                setProperty(graphObj, prop, value);
            }
            catch (IllegalArgumentException ex) {
                throw new RowImportException(ex.getMessage());
            }
        }
    }

    private static Object getValue(int colIdx, ArrayList<Object> row, PropertyDescriptor prop) {
        Object out = null;
        // Short rows are allowed: with a 3-cell row, column 5 yields no cell, and like a null cell
        // it falls back to the default value of the property's registered type.
        if (colIdx < row.size()) {
            out = row.get(colIdx);
        }
        if (out == null) {
            TypeRegistry typeRegistry = TypeRegistry.getDefault();
            out = typeRegistry.getType(prop.getType()).getDefaultValue();
        }
        return out;
    }

    private static void setProperty(ElneroPart entity, PropertyDescriptor prop, Object value) {
        // The descriptor is added only when the object lacks it, so several columns mapped to the
        // same property do not add it twice.
        if (!entity.getProperties().contains(prop)) {
            entity.getProperties().add(prop);
        }
        entity.setValue(prop, value);
    }

    /**
     * Checked exception for a row that cannot be turned into graph objects; it carries only a
     * message, and an IllegalArgumentException from setValue is rewrapped with the same message.
     */
    public static class RowImportException extends Exception {

        public RowImportException(String message) {
            super(message);
        }
    }
}
