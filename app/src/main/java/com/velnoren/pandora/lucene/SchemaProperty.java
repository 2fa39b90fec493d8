/*
 * Represents one schema property, identified by name, prefix and converter, and records the stored
 * field names that belong to it. When the converter is a ComplexTypeConverter, each collected
 * field is also handed to the inherited collector under a child prefix. That builds the nested
 * child properties inside this object. Equality and hashing use the name, prefix and converter,
 * and leave out the collected fields.
 */
package com.velnoren.pandora.lucene;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.lucene.serialize.ComplexTypeConverter;
import com.velnoren.pandora.lucene.serialize.TypeConverter;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

class SchemaProperty extends SchemaPropertyCollector {

    private final String _name;
    private final String _prefix;
    /**
     * The LinkedHashSet keeps first-seen order and ignores repeated field names.
     */
    private final LinkedHashSet<String> _fields;
    private final TypeConverter _converter;

    public SchemaProperty(String name, TypeConverter converter) {
        // An empty prefix marks a top-level property.
        this(name, "", converter);
    }

    public SchemaProperty(String name, String prefix, TypeConverter converter) {
        _name = name;
        _prefix = prefix;
        _converter = converter;
        _fields = new LinkedHashSet<>();
    }

    @Override
    public void collect(String field) throws PandoraException {
        _fields.add(field);
        // The converter derives the child prefix from the field and this property's prefix;
        // super.collect strips that prefix and files the rest as child properties in this object's
        // own map.
        if (_converter instanceof ComplexTypeConverter) {
            String newPrefix = ((ComplexTypeConverter) _converter).getParentField(field, _prefix);
            super.collect(field, newPrefix);
        }
    }

    @Override
    public Set<String> getFields() {
        return _fields;
    }

    public String getName() {
        return _name;
    }

    public String getFullName() {
        // The prefix is prepended with no separator added here.
        return _prefix + _name;
    }

    public String getPrefix() {
        return _prefix;
    }

    public TypeConverter getConverter() {
        return _converter;
    }

    public Class getType() {
        return _converter.getClassType();
    }

    @Override
    public boolean canReadChildren() {
        // Only complex converters can allow reading a subset of children; the base collector
        // always answers true.
        if (_converter instanceof ComplexTypeConverter) {
            return ((ComplexTypeConverter) _converter).canReadChildSubset();
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "SchemaProperty{" + "name=" + _name + ", prefix=" + _prefix + ", converter=" + _converter + '}';
    }

    @Override
    public int hashCode() {
        // The collected fields are not part of the hash, so it stays the same while fields are
        // added.
        int hash = 7;
        hash = 43 * hash + Objects.hashCode(this._name);
        hash = 43 * hash + Objects.hashCode(this._prefix);
        hash = 43 * hash + Objects.hashCode(this._converter);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SchemaProperty other = (SchemaProperty) obj;
        if (!Objects.equals(this._name, other._name)) {
            return false;
        }
        if (!Objects.equals(this._prefix, other._prefix)) {
            return false;
        }
        if (!Objects.equals(this._converter, other._converter)) {
            return false;
        }
        return true;
    }

}
