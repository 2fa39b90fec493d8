/*
 * Maps type names, Java classes and property value formats to TypeDescriptor objects, and keeps
 * one lazily built default registry preloaded with the built-in types. Registering a descriptor
 * writes it to the name map and the class map together, and removing it by either key clears both.
 * The format map is filled separately and is read only by the two-argument getType. A later
 * registration replaces an earlier one that shares its name or class, so the order of
 * registerDefaults matters.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.typing.convert.ColorStringConverter;
import com.dalnono.elnero.typing.convert.DateRangeConverter;
import com.dalnono.elnero.typing.convert.DateStringConverter;
import com.dalnono.elnero.typing.convert.DateTimeStringConverter;
import com.dalnono.elnero.typing.convert.DefaultJsonConverter;
import com.dalnono.elnero.typing.convert.FastURLStringConverter;
import com.dalnono.elnero.typing.convert.ImageURLStringConverter;
import com.dalnono.elnero.typing.convert.StringConverter;
import com.dalnono.elnero.typing.convert.TimeSpanStringConverter;
import com.dalnono.elnero.typing.formatting.BooleanFormatAdapter;
import com.dalnono.elnero.typing.formatting.SimpleDateFormatAdapter;
import com.dalnono.elnero.typing.formatting.TimeSpanFormatAdapter;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.typing.types.InternalFile;
import com.dalnono.elnero.core.OverlayDescriptorSet;
import com.dalnono.elnero.typing.types.TimeSpan;
import com.dalnono.elnero.util.FastURL;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public class TypeRegistry
{
    private static final Logger LOG = Logger.getLogger(TypeRegistry.class.getName());
    private final static Object LOCK = new Object();
    /**
     * Assigned only after registerDefaults has filled a new registry; volatile so a thread that
     * sees it non-null also sees the filled maps.
     */
    private static volatile TypeRegistry _default = null;
    private final Map<String, TypeDescriptor> _nameMap;
    private final Map<Class, TypeDescriptor> _classMap;
    private final Map<PropertyValueFormat, TypeDescriptor> _valueMap;

    public static TypeRegistry getDefault()
    {
        if(_default == null)
        {
            synchronized(LOCK)
            {
                if(_default == null)
                {
                    // The registry is built and filled in a local first, so no thread can reach a
                    // half-filled instance.
                    TypeRegistry temp = new TypeRegistry();
                    registerDefaults(temp);
                    _default = temp;
                }
            }
        }
        return _default;
    }

    private TypeRegistry()
    {
        // Insertion-ordered maps make getTypes return descriptors in first-registration order;
        // re-putting an existing name keeps its original position.
        _nameMap = new LinkedHashMap<String, TypeDescriptor>();
        _classMap = new LinkedHashMap<Class, TypeDescriptor>();
        _valueMap = new LinkedHashMap<PropertyValueFormat, TypeDescriptor>();
    }
    
    /**
     * Writes only the format map, so the descriptor cannot be found by name or class through this
     * call alone.
     */
    public void registerType(PropertyValueFormat propertyValueFormat, TypeDescriptor descriptor)
    {
        _valueMap.put(propertyValueFormat, descriptor);
    }
    
    /**
     * If the new descriptor reuses a name but has another class, the old class key stays in the
     * class map and still points to the old descriptor.
     */
    public void registerType(TypeDescriptor descriptor)
    {
        _nameMap.put(descriptor.getTypeName(), descriptor);
        _classMap.put(descriptor.getType(), descriptor);
    }

    public void deregisterType(String typeName)
    {
        // The class key of the found descriptor is removed even if that key now maps to a
        // different descriptor.
        TypeDescriptor td = _nameMap.get(typeName);
        if(td != null)
        {
            _nameMap.remove(typeName);
            _classMap.remove(td.getType());
        }
    }

    public void deregisterType(Class type)
    {
        TypeDescriptor td = _classMap.get(type);
        if(td != null)
        {
            _classMap.remove(type);
            _nameMap.remove(td.getTypeName());
        }
    }
    
    public TypeDescriptor getType(String typeName)
    {
        return _nameMap.get(typeName);
    }
    
    public TypeDescriptor getType(Class type)
    {
        return _classMap.get(type);
    }
    
    public TypeDescriptor getType(Class type, PropertyValueFormat propertyValueFormat)
    {
        // Uses the format entry only when its class matches; otherwise it falls back to the class
        // lookup. A format with no entry also falls back to the class lookup.
        TypeDescriptor td = _valueMap.get(propertyValueFormat);
        // Example: with json[] registered under JSON, getType(String[].class, JSON) returns
        // json[], while getType(int[].class, JSON) falls back to the int[] descriptor.
        if(td == null || !td.getType().equals(type))
            td = getType(type);
            
        return td;
    }
    
    public TypeDescriptor[] getTypes()
    {
        // Only name-registered descriptors appear, so json[], held only in the format map, is not
        // listed.
        Collection<TypeDescriptor> values = _nameMap.values();
        return values.toArray(new TypeDescriptor[values.size()]);
    }
    
    public void registerType(String typeName, Class clazz)
    {
        registerType(new TypeDescriptor(typeName, clazz));
    }
    
    public void registerType(String typeName, Class clazz, StringConverter converter)
    {
        registerType(new TypeDescriptor(typeName, clazz, converter));
    }
    
    public void registerType(String typeName, Class clazz, StringConverter converter, Object defaultValue)
    {
        registerType(new TypeDescriptor(typeName, clazz, converter, defaultValue));
    }
    
    public void registerType(String typeName, Class clazz, Object defaultValue)
    {
        registerType(new TypeDescriptor(typeName, clazz, defaultValue));
    }
    
    public static void registerDefaults(TypeRegistry registry)
    {
        // Primitives are keyed by their primitive class, so a lookup by Integer.class or
        // Boolean.class finds no descriptor here; defaults are boxed values.
        registry.registerType("string", String.class, "");
        registry.registerType("char", char.class, '0');
        registry.registerType("int", int.class, 0);
        registry.registerType("double", double.class, 0.0d);
        registry.registerType("float", float.class, 0.0f);
        registry.registerType("byte", byte.class, (byte)0);
        registry.registerType("long", long.class, (long)0);
        registry.registerType("bigint", BigInteger.class, BigInteger.ZERO);
        registry.registerType("overlays", OverlayDescriptorSet.class, null);
        registry.registerType("displayinfo", DisplayInformationCollection.class, null);
        
        //Date string captured and returned as a string in the format supported by java util's SimpleDateFormat
        TypeDescriptor td = new TypeDescriptor("date", Date.class, new DateStringConverter(), null);
        // Date, datetime and daterange each get their own SimpleDateFormatAdapter instance rather
        // than a shared one.
        td.setFormatAdapter(new SimpleDateFormatAdapter());
        registry.registerType(td);
        
        td = new TypeDescriptor("boolean", boolean.class, Boolean.FALSE);
        td.setFormatAdapter(new BooleanFormatAdapter());
        registry.registerType(td);
        
        registry.registerType("file", File.class, null);
        registry.registerType("image", Image.class, new ImageURLStringConverter(), null);
        registry.registerType("url", FastURL.class, new FastURLStringConverter());
        registry.registerType("color", Color.class, new ColorStringConverter(), null);
        registry.registerType("attachments", Attachments.class, null);
        registry.registerType("internalfile", InternalFile.class, null);
        
        td = new TypeDescriptor("datetime", DateTime.class, new DateTimeStringConverter(), null);
        td.setFormatAdapter(new SimpleDateFormatAdapter());
        registry.registerType(td);
        
        td = new TypeDescriptor("daterange", DateRange.class, new DateRangeConverter(), null);
        td.setFormatAdapter(new SimpleDateFormatAdapter());
        registry.registerType(td);

        td = new TypeDescriptor("timespan", TimeSpan.class, new TimeSpanStringConverter(), null);
        td.setFormatAdapter(new TimeSpanFormatAdapter());
        registry.registerType(td);

        // Array defaults are empty arrays, not null.
        registry.registerType("int[]", int[].class, new int[0]);
        
        registry.registerType("string[]", String[].class, new String[0]);
        // This boolean[] entry is replaced below by one carrying the boolean format adapter; the
        // name keeps its earlier position in getTypes order.
        registry.registerType("boolean[]", boolean[].class, new boolean[0]);
        registry.registerType("double[]", double[].class, new double[0]);
        registry.registerType("float[]", float[].class, new float[0]);
        registry.registerType("long[]", long[].class, new long[0]);
        registry.registerType("bigint[]", BigInteger[].class, new BigInteger[0]);
        
        td = new TypeDescriptor("boolean[]", boolean[].class, new boolean[0]);
        // Depends on "boolean" having been registered above, since getType returns null for an
        // unknown name.
        td.setFormatAdapter(registry.getType("boolean").getFormatAdapter());
        registry.registerType(td);

        td = new TypeDescriptor("date[]", Date[].class, new Date[0]);
        // Reuses the same adapter object that the "date" descriptor holds, so both share its
        // state.
        td.setFormatAdapter(registry.getType("date").getFormatAdapter());
        registry.registerType(td);

        // json[] uses String[].class like string[], but it goes only into the format map, so
        // lookup by String[].class alone still returns string[].
        td = new TypeDescriptor("json[]", String[].class, DefaultJsonConverter.getInstance(), null);
        registry.registerType(PropertyValueFormat.JSON, td);
    }
    
    /**
     * Pattern in SimpleDateFormat letters: four-digit year, two-digit month and two-digit day
     * joined by hyphens.
     */
    public static String getDefaultDateFormat()
    {
        return "yyyy-MM-dd";
    }    
}
