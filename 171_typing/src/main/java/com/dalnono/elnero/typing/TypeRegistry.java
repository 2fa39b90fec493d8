/*
 * Maps type names and classes to TypeDescriptor objects, keeping both indexes in step so that a
 * descriptor can be found either way. A single shared registry is created on the first getDefault
 * call and filled by registerDefaults with primitive, string, date, file, image, URL, color,
 * attachment and array types, some of them given format adapters. The register overloads build a
 * descriptor from their arguments and pass it to registerType(TypeDescriptor), and deregistering
 * by either key removes the entry from both maps.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.typing.convert.ColorStringConverter;
import com.dalnono.elnero.typing.convert.DateRangeConverter;
import com.dalnono.elnero.typing.convert.DateStringConverter;
import com.dalnono.elnero.typing.convert.DateTimeStringConverter;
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
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class TypeRegistry {
    /**
     * Created lazily by getDefault; later calls return the same instance.
     */
    private static TypeRegistry _default;

    public static TypeRegistry getDefault() {
        if (_default == null) {
            _default = new TypeRegistry();
            registerDefaults(_default);
        }
        return _default;
    }

    /**
     * Both maps keep insertion order, so getTypes lists descriptors in the order their names were
     * first registered; a name registered again keeps its original position.
     */
    private final Map<String, TypeDescriptor> _nameMap;
    private final Map<Class, TypeDescriptor> _classMap;

    private TypeRegistry() {
        _nameMap = new LinkedHashMap<String, TypeDescriptor>();
        _classMap = new LinkedHashMap<Class, TypeDescriptor>();
    }

    /**
     * Registering under an existing name or class replaces that entry; if only the name matches,
     * the earlier descriptor stays reachable through its class in _classMap.
     */
    public void registerType(TypeDescriptor descriptor) {
        _nameMap.put(descriptor.getTypeName(), descriptor);
        _classMap.put(descriptor.getType(), descriptor);
    }

    /**
     * Removes the class entry of the descriptor found by name, so both indexes drop it; an unknown
     * name does nothing.
     */
    public void deregisterType(String typeName) {
        TypeDescriptor td = _nameMap.get(typeName);
        if(td != null){
            _nameMap.remove(typeName);
            _classMap.remove(td.getType());
        }
    }

    public void deregisterType(Class type) {
        TypeDescriptor td = _classMap.get(type);
        if(td != null){
            _classMap.remove(type);
            _nameMap.remove(td.getTypeName());
        }
    }

    public TypeDescriptor getType(String typeName) {
        return _nameMap.get(typeName);
    }

    public TypeDescriptor getType(Class type) {
        return _classMap.get(type);
    }

    /**
     * Returns a new array built from the name index, so changing the array does not change the
     * registry.
     */
    public TypeDescriptor[] getTypes() {
        Collection<TypeDescriptor> values = _nameMap.values();
        return values.toArray(new TypeDescriptor[values.size()]);
    }

    public void registerType(String typeName, Class clazz) {
        registerType(new TypeDescriptor(typeName, clazz));
    }

    public void registerType(String typeName, Class clazz, StringConverter converter) {
        registerType(new TypeDescriptor(typeName, clazz, converter));
    }
    
    public void registerType(String typeName, Class clazz, StringConverter converter, Object defaultValue) {
        registerType(new TypeDescriptor(typeName, clazz, converter, defaultValue));
    }

    public void registerType(String typeName, Class clazz, Object defaultValue) {
        registerType(new TypeDescriptor(typeName, clazz, defaultValue));
    }

    /**
     * Numbers and booleans are registered only under primitive classes, not wrappers such as
     * Integer, so Converter.convert maps boxed source classes to primitives before lookup.
     */
    public static void registerDefaults(TypeRegistry registry) {
        
        registry.registerType("string", String.class, "");
        registry.registerType("char", char.class, Character.valueOf('0'));
        registry.registerType("int", int.class, 0);
        registry.registerType("double", double.class, 0.0);
        registry.registerType("float", float.class, 0.0f);
        registry.registerType("byte", byte.class, (byte) 0);
        registry.registerType("overlays", OverlayDescriptorSet.class, null);
        registry.registerType("displayinfo", DisplayInformationCollection.class, null);

        // Date, datetime and daterange each get their own SimpleDateFormatAdapter instance.
        TypeDescriptor dateDescriptor = new TypeDescriptor("date", Date.class, new DateStringConverter(), null);
        dateDescriptor.setFormatAdapter(new SimpleDateFormatAdapter());
        registry.registerType(dateDescriptor);
        
        
        TypeDescriptor booleanDescriptor = new TypeDescriptor("boolean", boolean.class, false);
        booleanDescriptor.setFormatAdapter(new BooleanFormatAdapter());
        registry.registerType(booleanDescriptor);

        registry.registerType("file", File.class, null);
        registry.registerType("image", Image.class, new ImageURLStringConverter(), null);
        // The url type is registered without a default value.
        registry.registerType("url", FastURL.class, new FastURLStringConverter());
        registry.registerType("color", Color.class, new ColorStringConverter(), null);
        registry.registerType("attachments", Attachments.class, null);
        registry.registerType("internalfile", InternalFile.class, null);
        
        // register this type via the DateTime object
        TypeDescriptor dateTimeDescriptor = new TypeDescriptor("datetime",  DateTime.class, new DateTimeStringConverter(), null);
        dateTimeDescriptor.setFormatAdapter(new SimpleDateFormatAdapter());
        
        registry.registerType(dateTimeDescriptor);
        
        TypeDescriptor dateRangeDescriptor = new TypeDescriptor("daterange",  DateRange.class, new DateRangeConverter(), null);
        dateRangeDescriptor.setFormatAdapter(new SimpleDateFormatAdapter());
        registry.registerType(dateRangeDescriptor);
        
        TypeDescriptor timeDescriptor = new TypeDescriptor("timespan",  TimeSpan.class, new TimeSpanStringConverter(), null);
        timeDescriptor.setFormatAdapter(new TimeSpanFormatAdapter());
        registry.registerType(timeDescriptor);

        // Empty arrays serve as the default values of the array types.
        registry.registerType("int[]", int[].class, new int[0]);
        registry.registerType("string[]", String[].class, new String[0]);
        registry.registerType("boolean[]", boolean[].class, new boolean[0]);
        registry.registerType("double[]", double[].class, new double[0]);
        registry.registerType("float[]", float[].class, new float[0]);
        
        // Replaces the boolean[] descriptor registered just above with one that shares the boolean
        // descriptor's format adapter; in getTypes it keeps the earlier position.
        TypeDescriptor booleanArrayDescriptor = new TypeDescriptor("boolean[]", boolean[].class, new boolean[0]);
        booleanArrayDescriptor.setFormatAdapter(booleanDescriptor.getFormatAdapter());
        registry.registerType(booleanArrayDescriptor);
        
        // date[] reuses the same adapter instance as date rather than a new one.
        TypeDescriptor dateArrayDescriptor = new TypeDescriptor("date[]", Date[].class, new Date[0]);
        dateArrayDescriptor.setFormatAdapter(dateDescriptor.getFormatAdapter());
        registry.registerType(dateArrayDescriptor);
    }
    
    /**
     * Pattern in SimpleDateFormat style: four-digit year, then two-digit month and day, joined by
     * hyphens.
     */
    public static String getDefaultDateFormat(){
        return "yyyy-MM-dd";
    }
}
