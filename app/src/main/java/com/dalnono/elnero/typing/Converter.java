/*
 * Converts values between Java types and strings through registry type descriptors, and maps
 * classes between primitive and wrapper forms. The convert overloads normalise the source class
 * with getPrimitiveType when the target is primitive, a primitive array, BigInteger or a
 * BigInteger array. They then look up a descriptor for each side, render the value to a string
 * with the source descriptor and parse that string with the target descriptor. changeArrayType and
 * removeNullStringsFromArray work element by element over any array through
 * java.lang.reflect.Array. Every member is static and no state is kept.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.util.StringUtilities;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Converter {

    /**
     * Maps a wrapper class, or a wrapper array class, to its primitive counterpart and returns
     * primitive classes and primitive arrays unchanged. For arrays only Integer, Float, Double and
     * Boolean components are mapped, so Long[].class gives null. For single classes all eight
     * wrappers are mapped. Any other class, such as String, gives null, which callers read as "no
     * primitive form".
     */
    public static Class getPrimitiveType(Class type) {
        if (type.isArray()) {
            Class componentType = type.getComponentType();
            if (componentType.isPrimitive()) {
                return type;
            } else {
                if (componentType == Integer.class) {
                    return int[].class;
                } else if (componentType == Float.class) {
                    return float[].class;
                } else if (componentType == Double.class) {
                    return double[].class;
                } else if (componentType == Boolean.class) {
                    return boolean[].class;
                }
            }
        } else {
            if (type.isPrimitive()) {
                return type;
            } else {
                if (type == Integer.class) {
                    return Integer.TYPE;
                } else if (type == Double.class) {
                    return Double.TYPE;
                } else if (type == Float.class) {
                    return Float.TYPE;
                } else if (type == Byte.class) {
                    return Byte.TYPE;
                } else if (type == Boolean.class) {
                    return Boolean.TYPE;
                } else if (type == Short.class) {
                    return Short.TYPE;
                } else if (type == Long.class) {
                    return Long.TYPE;
                } else if (type == Character.class) {
                    return Character.TYPE;
                }
            }
        }
        return null;
    }

    /**
     * Does the reverse of getPrimitiveType: a primitive class, or a primitive array class, becomes
     * its wrapper form, and reference classes come back unchanged. Primitive arrays map only for
     * int, float, double, boolean and long components, so short[].class gives null.
     */
    public static Class getReferenceType(Class type) {
        if (type.isArray()) {
            Class componentType = type.getComponentType();
            if (!componentType.isPrimitive()) {
                return type;
            } else {
                if (componentType == Integer.TYPE) {
                    return Integer[].class;
                } else if (componentType == Float.TYPE) {
                    return Float[].class;
                } else if (componentType == Double.TYPE) {
                    return Double[].class;
                } else if (componentType == Boolean.TYPE) {
                    return Boolean[].class;
                } else if (componentType == Long.TYPE) {
                    return Long[].class;
                }
            }
        } else {
            if (!type.isPrimitive()) {
                return type;
            } else {
                if (type == Integer.TYPE) {
                    return Integer.class;
                } else if (type == Double.TYPE) {
                    return Double.class;
                } else if (type == Float.TYPE) {
                    return Float.class;
                } else if (type == Byte.TYPE) {
                    return Byte.class;
                } else if (type == Boolean.TYPE) {
                    return Boolean.class;
                } else if (type == Short.TYPE) {
                    return Short.class;
                } else if (type == Long.TYPE) {
                    return Long.class;
                } else if (type == Character.TYPE) {
                    return Character.class;
                }
            }
        }
        return null;
    }

    /**
     * Compares after boxing both sides, so primitives and wrappers count as compatible:
     * isAssignableFrom(Number.class, int.class) turns int into Integer and returns true. A class
     * that getReferenceType cannot map falls back to itself.
     */
    public static boolean isAssignableFrom(Class clazz, Class from) {
        if (clazz == null || from == null) {
            return false;
        }

        Class refType1 = getReferenceType(clazz) == null ? clazz : getReferenceType(clazz);
        Class refType2 = getReferenceType(from) == null ? from : getReferenceType(from);

        return refType1.isAssignableFrom(refType2);
    }

    public static Object changeArrayType(final Object objectArray, final Class toComponentType)
    {
        // The flag is false, so elements are copied without conversion.
        return changeArrayType(objectArray, toComponentType, false);
    }
    
    /**
     * Builds a new array of toComponentType with the same length and fills it from objectArray.
     * With the flag false each element is stored as is, so Array.set must accept it: it unboxes
     * and widens for a primitive component and throws IllegalArgumentException otherwise. With the
     * flag true each element goes through the branches below, tried in order, and the first match
     * wins.
     */
    public static Object changeArrayType(final Object objectArray, final Class toComponentType, boolean readingCloudGraphJson)
    {
        // Returns null when StringUtilities.isNullString accepts the input; this check runs before
        // the array check.
        if (StringUtilities.isNullString(objectArray)) {
            return null;
        }
        if(objectArray.getClass().isArray() == false)
        {
            throw new IllegalArgumentException("objectArray parameter must be an array");
        }
        final int length = Array.getLength(objectArray);
        final Object values = Array.newInstance(toComponentType, length);
        for(int i=0;i<length;i++)
        {
            final Object value = Array.get(objectArray, i);
            if(readingCloudGraphJson)
            {
                if(value==null)
                {
                    // Storing null works only for a reference component type; Array.set rejects
                    // null for a primitive component.
                    Array.set(values, i, null);
                }
                else if(value instanceof Double && float.class==toComponentType)
                {
                    // Array.set only widens after unboxing, so an Integer can go into a float
                    // array directly but a Double cannot; it is narrowed here with floatValue.
                    Array.set(values, i, ((Double) value).floatValue());
                }
                else if(value instanceof Long && Date.class==toComponentType)
                {
                    try
                    {
                        // The Long is taken as epoch milliseconds.
                        Array.set(values, i, new Date(((Long) value)));
                    }
                    catch(Exception ex)
                    {
                        Array.set(values, i, null);
                    }
                }
                else if(value instanceof String && Date.class==toComponentType)
                {
                    try
                    {
                        // A string is tried as "yyyy-MM-dd", then as "yyyy-MM-dd HH:mm:ss.S z",
                        // then as a millisecond count, so "1500" gives new Date(1500). If all
                        // three fail, the element becomes null instead of the method throwing.
                        Date date = null;
                        try
                        {
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            date = df.parse((String) value);
                        }
                        catch(ParseException ex)
                        {
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");
                            try
                            {
                                date = df.parse((String) value);
                            }
                            catch(ParseException ex2)
                            {
                            }
                        }
                        if(date==null)
                        {
                            try
                            {
                                long millis = Long.parseLong((String) value);
                                date = new Date(millis);
                            }
                            catch (Exception ex3)
                            {
                                
                            }
                        }
                        Array.set(values, i, date);
                    }
                    catch(Exception ex)
                    {
                        Array.set(values, i, null);
                    }
                }
                else if(BigInteger.class==toComponentType)
                {
                    // Integer and Long are widened with BigInteger.valueOf. A String is parsed in
                    // base 10, and a malformed one throws NumberFormatException out of the method
                    // because this branch has no catch. Anything else is stored as is, which
                    // Array.set accepts only if it is already a BigInteger.
                    if(value instanceof Integer)
                    {
                        Array.set(values, i, BigInteger.valueOf((Integer) value));
                    }
                    else if(value instanceof Long)
                    {
                        Array.set(values, i, BigInteger.valueOf((Long) value));
                    }
                    else if(value instanceof String)
                    {
                        Array.set(values, i, new BigInteger((String) value));
                    }
                    else
                    {
                        Array.set(values, i, value);
                    }
                }
                else if(value instanceof String)
                {
                    // A string bound for a numeric primitive component is parsed with the
                    // wrapper's valueOf, and a malformed one throws NumberFormatException to the
                    // caller. Other targets receive the string unchanged.
                    if(int.class==toComponentType)
                    {
                        Array.set(values, i, Integer.valueOf((String) value));
                    }
                    else if(long.class==toComponentType)
                    {
                        Array.set(values, i, Long.valueOf((String) value));
                    }
                    else if(double.class==toComponentType)
                    {
                        Array.set(values, i, Double.valueOf((String) value));
                    }
                    else if(float.class==toComponentType)
                    {
                        Array.set(values, i, Float.valueOf((String) value));
                    }
                    else
                    {
                        Array.set(values, i, value);
                    }
                }
                else if(String.class==toComponentType)
                {
                    if(value instanceof Integer || value instanceof Long || value instanceof Float || value instanceof Double)
                    {
                        // Numeric wrappers become their decimal text, so Long 42 gives "42" and
                        // Double 1.5 gives "1.5".
                        Array.set(values, i, ""+value);
                    }
                    else if (value instanceof BigInteger)
                    {
                        Array.set(values, i, ((BigInteger) value).toString());
                    }
                    else
                    {
                        Array.set(values, i, value);
                    }
                }
                else
                {
                    Array.set(values, i, value);
                }
            }
            else
            {
                Array.set(values, i, value);
            }
        }
        return values;
    }

    public static Object convertFrom(String value, Class toType) throws IllegalArgumentException {
        // Throws IllegalArgumentException when the registry has no default-format descriptor for
        // toType.
        return descriptor(toType, PropertyValueFormat.getDefault()).convert(value);
    }

    public static String convertTo(Object value, Class fromType) throws IllegalArgumentException {
        return descriptor(fromType, PropertyValueFormat.getDefault()).convert(value);
    }

    public static Object convertFrom(String value, String toTypeName) throws IllegalArgumentException {
        // The name-based overloads look descriptors up by type name and never consult a value
        // format.
        return descriptor(toTypeName).convert(value);
    }

    public static String convertTo(Object value, String fromTypeName) throws IllegalArgumentException {
        return descriptor(fromTypeName).convert(value);
    }

    public static Class getClassForType(String typeName) throws IllegalArgumentException {
        return descriptor(typeName).getType();
    }

    public static Object convert(Object value, Class toType) {
        // value must not be null, because its runtime class is used as the source type.
        return convert(value, value.getClass(), toType);
    }

    public static Object convert(Object value, Class toType, PropertyValueFormat propertyValueFormat) {
        return convert(value, value.getClass(), toType, propertyValueFormat);
    }

    public static Object convert(Object value, Class fromType, Class toType) {
        return convert(value, fromType, toType, PropertyValueFormat.getDefault());
    }

    /**
     * Example: converting Integer 5 to int.class switches fromType to int.class, so the int
     * descriptor renders the value and the int descriptor parses it back. Every conversion passes
     * through that intermediate string, so the two descriptors must agree on its form.
     */
    public static Object convert(Object value, Class fromType, Class toType, PropertyValueFormat propertyValueFormat) {
        // convert primitive wrappers to primitive types for primitive and BigInteger targets
        if (toType.isPrimitive() || (toType.isArray() && toType.getComponentType().isPrimitive())
            ) {
                // The source keeps its own class when it has no primitive form, as String does.
                Class fromTypePrimitive = getPrimitiveType(fromType);
                if (fromTypePrimitive != null) {
                    fromType = getPrimitiveType(fromType);
                }
            }
        else if(BigInteger.class==toType || (toType.isArray() && BigInteger.class==toType.getComponentType())){
            Class fromTypePrimitive = getPrimitiveType(fromType);
            if (fromTypePrimitive != null) {
                fromType = getPrimitiveType(fromType);
            }
        }
        TypeDescriptor fromDesc = descriptor(fromType, propertyValueFormat);
        TypeDescriptor toDesc = descriptor(toType, propertyValueFormat);
        String temp = fromDesc.convert(value);

        return toDesc.convert(temp);
    }

    /**
     * Throws IllegalArgumentException naming typeName when the default registry has no descriptor
     * for it.
     */
    private static TypeDescriptor descriptor(String typeName) {
        TypeDescriptor td = TypeRegistry.getDefault().getType(typeName);
        if (td == null) {
            throw new IllegalArgumentException("No type descriptor found for type name " + typeName);
        }

        return td;
    }

    private static TypeDescriptor descriptor(Class type, PropertyValueFormat propertyValueFormat) {
        TypeDescriptor td;
        // The default format uses the one-argument registry lookup, and any other format asks for
        // a format-specific descriptor. A missing descriptor throws with both the type and the
        // format name.
        if (propertyValueFormat.equals(PropertyValueFormat.getDefault())) {
            td = TypeRegistry.getDefault().getType(type);
        }
        else {
            td = TypeRegistry.getDefault().getType(type, propertyValueFormat);
        }
        if (td == null) {
            throw new IllegalArgumentException("No type descriptor found for type " + type + " and value format " + propertyValueFormat.name());
        }

        return td;
    }
    
    
    /**
     * Returns a new Object[] that holds, in their original order, the elements
     * StringUtilities.isNullString does not accept, so the input's component type is lost. The
     * result is null when isNullString accepts the input itself or when every element is filtered
     * out, so callers get null rather than an empty array. A non-array input throws
     * IllegalArgumentException.
     */
    public static Object removeNullStringsFromArray(final Object objectArray)
    {
        if (StringUtilities.isNullString(objectArray)) {
            return null;
        }
        if(objectArray.getClass().isArray() == false)
        {
            throw new IllegalArgumentException("objectArray parameter must be an array");
        }
        
        final int length = Array.getLength(objectArray);
        final List values = new ArrayList();
        for(int i=0;i<length;i++)
        {
            final Object value = Array.get(objectArray, i);
            if(!(StringUtilities.isNullString(value))) {
                values.add(value);
            }
        }
        if(values.isEmpty()) {
            return null;
        }
        return values.toArray();
    }
}
