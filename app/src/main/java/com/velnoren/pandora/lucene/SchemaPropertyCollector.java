/*
 * Groups stored field names into schema properties. Each field is matched to a TypeConverter,
 * which gives its property name, and the field is recorded under the SchemaProperty for that name
 * and converter. One property name can hold several SchemaProperty entries, one for each distinct
 * converter, kept in first-seen order. Lookups work by name, or by class through the converter's
 * isApplicable, or flatten every entry into one list.
 */
package com.velnoren.pandora.lucene;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.lucene.serialize.TypeConverter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SchemaPropertyCollector {

    private final Map<String, List<SchemaProperty>> _schema;

    public SchemaPropertyCollector() {
        // Access order is off, so iteration follows the order in which property names were first
        // collected.
        _schema = new LinkedHashMap<>(16, 0.75f, false);
    }

    public boolean isEmpty() {
        return _schema.isEmpty();
    }

    public void collect(String field) throws PandoraException {
        collect(field, "");
    }

    protected void collect(String field, String prefix) throws PandoraException {
        // The prefix is removed by length alone, so the field must start with it; a prefix longer
        // than the field throws StringIndexOutOfBoundsException.
        String fieldName = field.substring(prefix.length());
        // A field equal to its prefix leaves nothing to resolve and is skipped without error.
        if (!fieldName.isEmpty()) {
            TypeConverter converter = TypeConverter.get(fieldName);
            if (converter == null) {
                // The message names the prefix only for nested fields, where the prefix is not
                // empty.
                if (prefix.isEmpty()) {
                    throw new PandoraException(String.format("Could not find a TypeConverter for field: %s.", field));
                } else {
                    throw new PandoraException(String.format("Could not find a TypeConverter for field: %s with prefix: %s.", field, prefix));
                }
            } else {
                String property = converter.getProperty(fieldName);
                SchemaProperty typedProperty = getOrCreateSchemaProperty(property, prefix, converter);
                // The full field name, prefix included, is stored on the property, and for complex
                // converters this recurses into that property's children.
                typedProperty.collect(field);
            }
        }
    }

    private SchemaProperty getOrCreateSchemaProperty(String property, String prefix, TypeConverter converter) throws PandoraException {
        List<SchemaProperty> types = _schema.get(property);
        if (types == null) {
            types = new ArrayList<>();
            _schema.put(property, types);
        }
        // Converters are matched by equals, so fields with equal converters under one name share a
        // single SchemaProperty.
        SchemaProperty typedProperty = getTypedProperty(types, converter);
        if (typedProperty == null) {
            typedProperty = new SchemaProperty(property, prefix, converter);
            types.add(typedProperty);
        }
        return typedProperty;
    }

    private SchemaProperty getTypedProperty(List<SchemaProperty> from, TypeConverter converter) {
        for (SchemaProperty fields : from) {
            if (fields.getConverter().equals(converter)) {
                return fields;
            }
        }
        return null;
    }

    public Set<String> getPropertyNames() {
        // Returns the map's live key set, which reflects later collect calls.
        return _schema.keySet();
    }

    public List<SchemaProperty> getSchemaProperties() {
        ArrayList<SchemaProperty> properties = new ArrayList<>();
        for (List<SchemaProperty> propList : _schema.values()) {
            properties.addAll(propList);
        }
        return properties;
    }

    public List<SchemaProperty> getSchemaProperties(String property) {
        List<SchemaProperty> result = _schema.get(property);
        // An unknown name gives a new empty list; a known name returns the stored list itself, so
        // adding to it changes the schema.
        if (result == null) {
            return new ArrayList<>();
        }
        return _schema.get(property);
    }

    public SchemaProperty getSchemaProperty(String property, Class type) {
        for (SchemaProperty schemaProperty : this.getSchemaProperties(property)) {
            // The first entry in collection order whose converter accepts the class is returned;
            // null when none does.
            if (schemaProperty.getConverter().isApplicable(type)) {
                return schemaProperty;
            }
        }
        return null;
    }

    public List<SchemaProperty> getSchemaProperties(Class type) {
        ArrayList<SchemaProperty> properties = new ArrayList<>();
        for (List<SchemaProperty> propList : _schema.values()) {
            for (SchemaProperty schemaProperty : propList) {
                if (schemaProperty.getConverter().isApplicable(type)) {
                    properties.add(schemaProperty);
                }
            }
        }
        return properties;
    }

    public List<Class> getTypes(String property) {
        ArrayList<Class> types = new ArrayList<>();
        for (SchemaProperty prop : this.getSchemaProperties(property)) {
            types.add(prop.getConverter().getClassType());
        }
        return types;
    }

    public Set<String> getFields() {
        Set<String> all = new LinkedHashSet<>();
        // Merges the fields of every property into one set in collection order, dropping
        // duplicates.
        for (List<SchemaProperty> properties : _schema.values()) {
            for (SchemaProperty property : properties) {
                all.addAll(property.getFields());
            }
        }
        return all;
    }

    public boolean canReadChildren() {
        // The root collector always allows reading children; SchemaProperty overrides this per
        // converter.
        return true;
    }

}
