/*
 * Splits the flat list of fields read for one complex property into groups, one per element of an
 * array of that complex type. Each field's name, minus the prefix, is resolved to a converter that
 * yields its property name. A group keeps taking fields until a property reappears after a
 * different one, which starts a new group. Instances keep their groups across calls, so one
 * instance serves one field list.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.IndexableField;

class ComplexArrayFieldSplitter {
    public static class Container {
        private final List<IndexableField> _fields = new ArrayList<>();
        private final List<String> _properties = new ArrayList<>();
        private String _lastProperty;

        private Container() {
        }
        
        /**
         * A property repeated back to back stays in this group as a multi-valued entry. A property
         * seen earlier but not last is rejected: properties a, b, a give false on the second a.
         */
        private boolean add(String property, IndexableField field) {
            if (_lastProperty == null) {
                _fields.add(field);
                _properties.add(property);
            } else if (_lastProperty.equals(property)) {
                _fields.add(field);
            } else {
                if (_properties.contains(property)) {
                    return false;
                }
                _fields.add(field);
                _properties.add(property);
            }
            _lastProperty = property;
            return true;
        }

        public List<IndexableField> getFields() {
            return _fields;
        }
    }

    private final List<Container> _containers = new ArrayList<>();
    private Container _currentContainer;

    public ComplexArrayFieldSplitter() {
    }

    public void collectAll(List<IndexableField> fields) throws PandoraException {
        collectAll(fields, "");
    }

    public void collectAll(List<IndexableField> fields, String prefix) throws PandoraException {
        for (IndexableField indexField : fields) {
            collect(indexField, prefix);
        }
    }

    /** Collects the property changes and values of the specific indexable field. 
     * @throws com.velnoren.pandora.PandoraException Error collecting document 
     * property change from field. */
    private void collect(IndexableField field, String prefix) throws PandoraException {
        // Drops the first prefix.length() characters, so the field name is expected to begin with
        // the prefix.
        String fieldName = field.name().substring(prefix.length());
        TypeConverter converter = TypeConverter.get(fieldName);
        if (converter == null) {
            if (prefix.isEmpty()) {
                throw new PandoraException(String.format(
                    "Could not find a TypeConverter for field: %s.", field.name()));
            } else {
                throw new PandoraException(String.format(
                    "Could not find a TypeConverter for field: %s with prefix: %s.", field.name(), prefix));
            }
        }

        String property = converter.getProperty(fieldName);

        // A rejected field opens a fresh group and becomes its first entry; for a, b, a, b this
        // yields the groups [a, b] and [a, b].
        if (_currentContainer == null || !_currentContainer.add(property, field)) {
            _currentContainer = new Container();
            _currentContainer.add(property, field);
            _containers.add(_currentContainer);
        }
    }

    public boolean hasArray() {
        // An empty input leaves no groups, so this returns false and getContainers is empty.
        return _containers.size() > 1;
    }

    public List<Container> getContainers() {
        return _containers;
    }
}
