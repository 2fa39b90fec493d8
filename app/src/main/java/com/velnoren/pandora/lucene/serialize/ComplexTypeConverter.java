package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;

import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Complex sub-document type converter.
 * 
 *  Complex types may only be populated with value converter supported primitive types or container types. e.g.:
 * 
    &nbsp;&nbsp;&nbsp;&nbsp;Map&lt;String, String&gt;<br/>
    &nbsp;&nbsp;&nbsp;&nbsp;Entity<br/>
    &nbsp;&nbsp;&nbsp;&nbsp;String[]<br/>
    &nbsp;&nbsp;&nbsp;&nbsp;Entity[]<br/>
    <br/>
  * Complex types may not be populated with complex types. e.g.:
 * <br/>
    &nbsp;&nbsp;&nbsp;&nbsp;Map&lt;String, Entity&gt;<br/>
    <br/>
  * Indexed fields are names in the format:
 * 
 * {index field name}|{property name}|{, property name...}
 * 
 * 
 * @param <T> Complex type
 */
public abstract class ComplexTypeConverter<T> extends AbstractTypeConverter<T> {
    private static final Logger LOG = LoggerFactory.getLogger(ComplexTypeConverter.class);

    public ComplexTypeConverter(String typeName, Class<? extends T> clazz) {
        super(typeName, clazz);
    }

    /** 
     * Writes a complex value to the document.
     * @param field Field name
     * @param childProperty Property of the object value
     * @param childValue Property value
     * @param to Document to store the indexed field
     * @throws com.velnoren.pandora.PandoraException The child value can't be converted
     */
    protected void writeChild(String field, String childProperty, Object childValue, Document to)
            throws PandoraException {
        if (childValue != null) {
            TypeConverter.assertValidPropertyName(childProperty);
            String childField = getQualifiedChildProperty(field, childProperty);

            // The converter is chosen by the child value's runtime type, so nested values are
            // written with their own naming.
            TypeConverter converter = TypeConverter.get(childValue);
            if (converter == null) {
                throw new PandoraException(String.format(
                    "Could not find a TypeConverter for property %s, value %s, type %s of complex field %s.",
                    childProperty, childValue, childValue.getClass(), field));
            }
            converter.write(childValue, childField, to);
        }
    }

    /** Reads the IndexableField value as a complex type. 
     * @param from IndexableField
     * @throws java.lang.UnsupportedOperationException Not implemented 
     * @throws com.velnoren.pandora.PandoraException Error reading indexable field */
    @Override
    protected T readImpl(IndexableField from) throws PandoraException {
        throw new UnsupportedOperationException();
    }
    
    /** Complex types do not yet support retrieving a value from a child Document. */
    public boolean canReadChildSubset() {
        return false;
    }

    /** Reads the complex value, or an array of values when the fields hold repeated entries. */
    @Override
    public Object read(List<IndexableField> from, String prefix) throws PandoraException {
        if (from == null || from.isEmpty()) return null;

        try {
            // All fields are assumed to share the parent name taken from the first field.
            String mapName = getParentField(from.get(0).name(), prefix);

            ComplexArrayFieldSplitter splitter = new ComplexArrayFieldSplitter();
            splitter.collectAll(from, mapName);

            if (splitter.hasArray()) {
                LOG.debug("Reading complex array fields: {}, prefix: {}", mapName, prefix);
                // Each container becomes one array element, in the order its fields first
                // appeared.
                Object values = createArray(splitter.getContainers().size());
                int i = 0;
                for (ComplexArrayFieldSplitter.Container container : splitter.getContainers()) {
                    Object value = readComplexImpl(container.getFields(), prefix);
                    Array.set(values, i, value);
                    i++;
                }
                return values;
            } else {
                LOG.debug("Reading complex fields: {}, prefix: {}", mapName, prefix);
                // With no array there is exactly one container, because the list is non-empty.
                return readComplexImpl(splitter.getContainers().get(0).getFields(), prefix);
            }
        } catch (PandoraException ex) {
            // The original error is wrapped with the field and prefix so the failing complex
            // property can be found.
            throw new PandoraException(
                String.format("Error reading complex field: %s with prefix: %s using converter: %s.",
                from.get(0).name(), prefix, getType()), ex);                    
        }
    }

    /** Reads the complex fields. */
    protected abstract Object readComplexImpl(List<IndexableField> from, String prefix) throws PandoraException;

    /** 
     * Creates a map of indexed property children.
     * @param prefix     Filter the child properties by the prefix.
     */
    protected Map<String, Object> readChildrenAsMap(List<IndexableField> fields, String prefix) 
            throws PandoraException {
        String mapName = "";
        if (!fields.isEmpty()) {
            mapName = getParentField(fields.get(0).name(), prefix);
        }

        DocumentPropertyCollector collector = new DocumentPropertyCollector();
        collector.collectAll(fields, mapName);

        // A load factor of 1 with size plus one avoids rehashing. Insertion order keeps properties
        // in field order.
        Map<String, Object> map = new LinkedHashMap<>(collector.getProperties().size() + 1, 1, false);
        for (DocumentProperty property : collector.getProperties()) {
            Object value = property.read();
            map.put(property.getName(), value);
        }
        return map;
    }

    /** Gets the complex child property. */
    protected String getQualifiedChildProperty(String property, String childProperty) {
        StringBuilder builder = new StringBuilder(getIndexField(property));
        builder.append("|");
        builder.append(childProperty);
        return builder.toString();
    }

    /** Gets the parent field name for the complex field. */
    public String getParentField(String field, String prefix) throws PandoraException {
        // Finds the first "|" after the prefix and keeps it in the result. For "p.x|from" with
        // prefix "p." this gives "p.x|". With no "|", pos is -1 and the result is "".
        int pos = field.indexOf("|", prefix.length());
        return field.substring(0, pos + 1);
    }

    @Override
    protected Query createEmptyFilter(String property) throws PandoraException {
        return createEmptyFilterImpl(property);
    }
    
    /** Creates a filter for finding empty complex types. */
    protected abstract Query createEmptyFilterImpl(String property) throws PandoraException;

    @Override
    protected Query createNotEmptyFilter(String property) throws PandoraException {
        return createNotEmptyFilterImpl(property);
    }
    
    /** Creates a filter for finding complex types with values. */
    protected abstract Query createNotEmptyFilterImpl(String property) throws PandoraException;
}
