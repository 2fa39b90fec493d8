package com.velnoren.pandora;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * An artifact is analogous to a 'document' or a 'row' in a database sense.
 * It is accessible via unique key value and contains all indexed properties.
 * </p>
 *
 */
public class Artifact implements Map<String, Object> {

    /**
     * Unique key of the artifact; fixed for its lifetime, unlike the property map.
     */
    private final long _key;
    private final Date _birthDate;
    private final Date _indexDate;
    /**
     * The caller's map itself, not a copy. Every Map method below reads or changes it directly.
     */
    private final Map<String, Object> _values;

    /**
     * Constructor.
     *
     * @param key Unique numeric key.
     * @param values Map of property value objects.
     * @param birthDate Indexing birth date, <em>may be null.</em>
     * @param indexDate Date set at indexing time.
     */
    public Artifact(long key, Map<String, Object> values, Date birthDate, Date indexDate) {
        // Nothing is checked here. A null values map makes every Map method throw
        // NullPointerException on first use.
        _key = key;
        _indexDate = indexDate;
        _birthDate = birthDate;
        // The map is kept by reference, so changes the caller later makes to it show through this
        // artifact, and the other way round.
        _values = values;
    }

    /**
     * Get key of this artifact.
     *
     * @return Unique key.
     */
    public long getKey() {
        return _key;
    }

    /**
     * Get the date set at indexing time.
     *
     * @return Index date of item.
     */
    public Date getIndexDate() {
        return _indexDate;
    }

    /**
     * Get the birth date of the item.
     *
     * @return Birth date, may be null.
     */
    public Date getBirthDate() {
        return _birthDate;
    }

    /**
     * Map methods all delegate to the wrapped map, so the key, birth date and index date are never
     * part of size, equality-free lookups or iteration.
     */
    @Override
    public int size() {
        return _values.size();
    }

    @Override
    public boolean isEmpty() {
        return _values.isEmpty();
    }

    @Override
    public boolean containsKey(Object property) {
        return _values.containsKey(property);
    }

    /**
     * Check whether a property exists.
     *
     * @param property Name of property.
     * @return Whether property exists.
     */
    public boolean containsProperty(final String property) {
        // Same lookup as containsKey, typed for property names.
        return containsKey(property);
    }

    @Override
    public boolean containsValue(Object value) {
        return _values.containsValue(value);
    }

    @Override
    public Object get(Object property) {
        return _values.get(property);
    }

    /**
     * Get property value by name.
     *
     * @param property Name of property.
     * @return Value object.
     */
    public Object get(String property) {
        // A String argument binds to this overload at compile time, but it gives the same result
        // as get(Object).
        return _values.get(property);
    }

    /**
     * Writes into the wrapped map that the constructor received, so the caller's map changes too.
     */
    @Override
    public Object put(String property, Object value) {
        return _values.put(property, value);
    }

    @Override
    public Object remove(Object property) {
        return _values.remove(property);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> propertyMap) {
        _values.putAll(propertyMap);
    }

    @Override
    public void clear() {
        _values.clear();
    }

    /**
     * A live view of the wrapped map, so removing a name here also removes the property.
     */
    @Override
    public Set<String> keySet() {
        return _values.keySet();
    }

    /**
     * Get the names of all properties available on this artifact.
     *
     * @return Set of property names.
     */
    public Set<String> getPropertyNames() {
        return keySet();
    }

    /**
     * A live view as well; removing a value removes its property.
     */
    @Override
    public Collection<Object> values() {
        return _values.values();
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return _values.entrySet();
    }

}
