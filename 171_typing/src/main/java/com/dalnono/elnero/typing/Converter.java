/*
 * Converts between primitive and wrapper classes and between values of registered types, using the
 * type descriptors held by the default TypeRegistry. The public conversion methods reach
 * descriptors only through the two private descriptor lookups, which turn a missing registration
 * into an IllegalArgumentException. convert renders a value as text with the source descriptor and
 * then parses that text with the target descriptor. The array helpers use java.lang.reflect.Array,
 * so they accept both primitive and reference arrays.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.util.StringUtilities;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class Converter {
    /**
     * Maps a wrapper class to its primitive, and an Integer, Float, Double or Boolean array class
     * to the matching primitive array class; primitives and primitive arrays come back unchanged.
     * Anything else, such as String.class or Long[].class, yields null, so callers must check the
     * result.
     */
    public static Class getPrimitiveType(Class type) {
        Class result = null;
        if (type.isArray()) {
            Class componentType = type.getComponentType();
            if (!componentType.isPrimitive()) {
                if (componentType == Integer.class) {
                    result = int[].class;
                } else if (componentType == Float.class) {
                    result = float[].class;
                } else if (componentType == Double.class) {
                    result = double[].class;
                } else if (componentType == Boolean.class) {
                    result = boolean[].class;
                }
            } else {
                result = type;
            }
        } else {
            if (type.isPrimitive()) {
                result = type;
            } else {
                if (type == Integer.class) {
                    result = int.class;
                } else if (type == Double.class) {
                    result = double.class;
                } else if (type == Float.class) {
                    result = float.class;
                } else if (type == Byte.class) {
                    result = byte.class;
                } else if (type == Boolean.class) {
                    result = boolean.class;
                } else if (type == Short.class) {
                    result = short.class;
                } else if (type == Long.class) {
                    result = long.class;
                } else if (type == Character.class) {
                    result = char.class;
                }
            }
        }
        return result;
    }

    /**
     * Inverse of getPrimitiveType: boxes the eight primitive classes and int, float, double and
     * boolean arrays, returns reference types unchanged, and yields null for other primitive
     * arrays such as long[] and for void.class.
     */
    public static Class getReferenceType(Class type) {
        Class result = null;
        if (type.isArray()) {
            Class componentType = type.getComponentType();
            if (componentType.isPrimitive()) {
                if (componentType == int.class) {
                    result = Integer[].class;
                } else if (componentType == float.class) {
                    result = Float[].class;
                } else if (componentType == double.class) {
                    result = Double[].class;
                } else if (componentType == boolean.class) {
                    result = Boolean[].class;
                }
            } else {
                result = type;
            }
        } else {
            if (!type.isPrimitive()) {
                result = type;
            } else {
                if (type == int.class) {
                    result = Integer.class;
                } else if (type == double.class) {
                    result = Double.class;
                } else if (type == float.class) {
                    result = Float.class;
                } else if (type == byte.class) {
                    result = Byte.class;
                } else if (type == boolean.class) {
                    result = Boolean.class;
                } else if (type == short.class) {
                    result = Short.class;
                } else if (type == long.class) {
                    result = Long.class;
                } else if (type == char.class) {
                    result = Character.class;
                }
            }
        }
        return result;
    }

    /**
     * Compares boxed forms so primitive and wrapper classes interchange: for Number.class and
     * int.class, int becomes Integer and Number.isAssignableFrom(Integer) is true. Classes with no
     * boxed form, such as long[], are compared as they are, and a null argument gives false.
     */
    public static boolean isAssignableFrom(Class clazz, Class from) {
        if (clazz != null && from != null) {
            Class refType1 = getReferenceType(clazz) == null ? clazz : getReferenceType(clazz);
            Class refType2 = getReferenceType(from) == null ? from : getReferenceType(from);
            return refType1.isAssignableFrom(refType2);
        } else {
            return false;
        }
    }

    /**
     * Copies each element into a new array of toComponentType with the same length. Array.set
     * unwraps and widens as needed, so an Integer[] of 1 and 2 with int.class gives int[] {1, 2},
     * while a null or incompatible element makes Array.set throw IllegalArgumentException.
     */
    public static Object changeArrayType(Object objectArray, Class toComponentType) {
        if (StringUtilities.isNullString(objectArray)) {
            return null;
        } else if (!objectArray.getClass().isArray()) {
            throw new IllegalArgumentException("objectArray parameter must be an array");
        } else {
            int length = Array.getLength(objectArray);
            Object values = Array.newInstance(toComponentType, length);

            for (int i = 0; i < length; ++i) {
                Object value = Array.get(objectArray, i);
                Array.set(values, i, value);
            }

            return values;
        }
    }

    /**
     * Looks the descriptor up by class; the name-based overloads below look it up by registered
     * name, such as "int" or "date[]".
     */
    public static Object convertFrom(String value, Class toType) throws IllegalArgumentException {
        return descriptor(toType).convert(value);
    }

    public static String convertTo(Object value, Class fromType) throws IllegalArgumentException {
        return descriptor(fromType).convert(value);
    }

    public static Object convertFrom(String value, String toTypeName) throws IllegalArgumentException {
        return descriptor(toTypeName).convert(value);
    }

    public static String convertTo(Object value, String fromTypeName) throws IllegalArgumentException {
        return descriptor(fromTypeName).convert(value);
    }

    public static Class getClassForType(String typeName) throws IllegalArgumentException {
        return descriptor(typeName).getType();
    }

    public static Object convert(Object value, Class toType) {
        // Takes the source type from the runtime class, so value must not be null and a primitive
        // arrives boxed, for example Integer for an int.
        return convert(value, value.getClass(), toType);
    }

    public static Object convert(Object value, Class fromType, Class toType) {
        // The default registrations key numbers by primitive class, such as int.class, not
        // Integer.class, so for a primitive or primitive-array target the boxed source class is
        // swapped for its primitive: convert(5, double.class) looks up int rather than Integer.
        if (toType.isPrimitive() || toType.isArray() && toType.getComponentType().isPrimitive()) {
            Class fromTypePrimitive = getPrimitiveType(fromType);
            if (fromTypePrimitive != null) {
                fromType = getPrimitiveType(fromType);
            }
        }

        TypeDescriptor fromDesc = descriptor(fromType);
        TypeDescriptor toDesc = descriptor(toType);
        // The conversion depends on the target descriptor parsing the text that the source
        // descriptor produces.
        String temp = fromDesc.convert(value);
        return toDesc.convert(temp);
    }

    /**
     * Both lookups use the default registry, creating and filling it on first use, and raise
     * IllegalArgumentException instead of returning null.
     */
    private static TypeDescriptor descriptor(String typeName) {
        TypeDescriptor td = TypeRegistry.getDefault().getType(typeName);
        if (td == null) {
            throw new IllegalArgumentException("No type descriptor found for type name " + typeName);
        } else {
            return td;
        }
    }

    private static TypeDescriptor descriptor(Class type) {
        TypeDescriptor td = TypeRegistry.getDefault().getType(type);
        if (td == null) {
            throw new IllegalArgumentException("No type descriptor found for type " + type);
        } else {
            return td;
        }
    }

    /**
     * Keeps only elements for which StringUtilities.isNullString is false and returns them as a
     * new Object[], so primitive elements come back boxed; if nothing is kept, including for an
     * empty array, the result is null rather than an empty array.
     */
    public static Object removeNullStringsFromArray(Object objectArray) {
        if (StringUtilities.isNullString(objectArray)) {
            return null;
        } else if (!objectArray.getClass().isArray()) {
            throw new IllegalArgumentException("objectArray parameter must be an array");
        } else {
            int length = Array.getLength(objectArray);
            List<Object> values = new ArrayList<>();

            for (int i = 0; i < length; ++i) {
                Object value = Array.get(objectArray, i);
                if (!StringUtilities.isNullString(value)) {
                    values.add(value);
                }
            }

            return values.isEmpty() ? null : values.toArray();
        }
    }
}
