package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts property values of a given type to and from Lucene Documents
 */
public abstract class TypeConverter
{
    protected static final String SEPARATOR = "|";
    protected static final String TYPE_START = "[";
    protected static final String TYPE_END = "]";
    protected static final String NOT_STORED = "*";

    /** Reserved characters, not allowed in property names */
    protected static final String[] RESERVED = {".", SEPARATOR, TYPE_START, TYPE_END, NOT_STORED};

    private static final Logger LOG = LoggerFactory.getLogger(TypeConverter.class);

    // Not thread-safe.
    private static final List<TypeConverter> _converters = new ArrayList<>();
    /**
     * Keyed by the exact field name passed to get(String), so each distinct serialized name gets
     * its own entry even when several map to the same converter.
     */
    private static final Map<String, TypeConverter> _fieldCache = new HashMap<>();
    /**
     * Shared by get(Object) and get(Class); Object and Object[] are never stored here because
     * which converter applies to them depends on more than the class.
     */
    private static final Map<Class, TypeConverter> _classCache = new HashMap<>();

    // Built-in type converters.
    static
    {
        // Order matters: every lookup returns the first registered converter whose isApplicable
        // accepts, so a converter registered later only wins when none of these match.
        register(new StringConverter());
        register(new IntConverter());
        register(new LongConverter());
        register(new DoubleConverter());
        register(new FloatConverter());
        register(new DateConverter());
        register(new DateRangeConverter());
        register(new BooleanConverter());
        register(new GeographyConverter());
        register(new PairConverter());
        register(new GridPositionConverter());
        register(new ArtifactDataConverter());
        register(new BlobConverter());
        register(new MapConverter());
    }

    // --------------------- Abstract functions --------------------

    public abstract String getType();
    public abstract Class getClassType();

    public abstract boolean isApplicable(Object o);
    public abstract boolean isApplicable(Class type);
    public abstract boolean isApplicable(String name);

    /** Parse the true property name from serialized property field name */
    public abstract String getProperty(final String key);

    /**
     * Serialize the object to the document, with the key provided
     *
     * @param value The property to serialize
     * @param key The key, under which to store the object
     * @param doc The serialized document
     * @throws PandoraException
     */
    public abstract void write(final Object value, final String key, Document doc) throws PandoraException;

    /** Deserialize object(s) from the fields. */
    public abstract Object read(final List<IndexableField> fields) throws PandoraException;

    /** Deserialize object from the field with the exact name provided */
    public abstract Object read(final List<IndexableField> fields, final String name) throws PandoraException;

    public abstract Query createFilter(PandoraFilter.Simple filter) throws PandoraException;

    public abstract SortField[] getSortFields(final String name, final boolean reverse, final boolean emptyFirst);

    /**
     * Get the serialization key from a field name
     */
    abstract String getIndexField(String field);

    // --------------------- Static Functions --------------------

    /**
     * Register additional types via this function
     * @param converter
     */
    public static void register(TypeConverter converter)
    {
        // Should ideally be a set, but getting them back in the
        // same order they were added in is useful.
        if (!_converters.contains(converter))
        {
            // Converters are compared with equals, so registering the same instance again is a
            // no-op; a converter added after a lookup does not displace results already cached for
            // a name or class.
            LOG.info("Registering type converter: {}", converter);
            _converters.add(converter);
        }
    }

    /**
     * Returns null when no converter accepts the name; misses are not cached, so a repeated
     * unknown name scans every converter and logs a warning each time.
     */
    public static TypeConverter get(String name)
    {
        TypeConverter cc = _fieldCache.get(name);
        if (cc != null)
            return cc;

        for (TypeConverter c : _converters)
        {
            if (c.isApplicable(name))
            {
                _fieldCache.put(name, c);
                return c;
            }
        }

        LOG.warn("Could not find a TypeConverter for field: {}", name);
        return null;
    }

    /**
     * The argument must be non-null, since its class is read before anything else.
     */
    public static TypeConverter get(Object o)
    {
        // Lookups are cached by the object's class.

        Class c = o.getClass();
        TypeConverter cc = _classCache.get(c);
        if (cc != null)
        {
            return cc;
        }
        else
        {
            for (TypeConverter converter : _converters)
            {
                // Only the first match in registration order is used, and it is then cached for
                // the whole class, so later objects of that class skip isApplicable.
                if (converter.isApplicable(o))
                {
                    // Don't cache generic object types
                    if (c != Object[].class && c != Object.class)
                        _classCache.put(c, converter);
                    return converter;
                }
            }
        }

        LOG.warn("Could not find a TypeConverter for object: {}", o);
        return null;
    }

    /**
     * Shares the class cache with get(Object), so whichever of the two first resolves a class
     * fixes its converter for both.
     */
    public static TypeConverter get(Class c)
    {
        TypeConverter cc = _classCache.get(c);
        if (cc != null)
        {
            return cc;
        }
        else
        {
            for (TypeConverter converter : _converters)
            {
                if (converter.isApplicable(c))
                {
                    // Don't cache generic object types
                    if (c != Object[].class && c != Object.class)
                        _classCache.put(c, converter);
                    return converter;
                }
            }
        }

        LOG.warn("Could not find a TypeConverter for type: {}", c);
        return null;
    }

    /**
     * Any key containing the marker anywhere is treated as not stored, not only one ending with
     * it.
     */
    public static boolean isStored(String key)
    {
        return !key.contains(NOT_STORED);
    }

    /**
     * Rejects names containing the field-name delimiters, so a serialized field name can be split
     * back into its property name and type unambiguously.
     */
    public static boolean isValidPropertyName(final String key)
    {
        for (String res : RESERVED)
        {
            if (key.contains(res))
                return false;
        }
        return true;
    }

    public static void assertValidPropertyName(final String key) throws PandoraException
    {
        if (!isValidPropertyName(key))
            throw new PandoraException(String.format("Invalid property name %s. These characters are not allowed: %s", key, Arrays.toString(RESERVED)));
    }

    /**
     * Returns null instead of throwing when the type has no converter, so callers must handle a
     * missing filter.
     */
    public static Query getFilter(Class type, PandoraFilter.Simple filter) throws PandoraException
    {
        TypeConverter c = get(type);
        if (c == null)
        {
            LOG.warn("Could not find a TypeConverter for field type: {} and filter: {}", type, filter);
            return null;
        }

        return c.createFilter(filter);
    }

    /**
     * Returns null when the type has no converter; the warning logs the field name, not the type.
     */
    public static SortField[] getSortFields(Class type, final String name, final boolean reverse, final boolean emptyFirst)
    {
        TypeConverter c = get(type);
        if (c == null)
        {
            LOG.warn("Could not find a TypeConverter for field type: {}", name);
            return null;
        }

        return c.getSortFields(name, reverse, emptyFirst);
    }

}
