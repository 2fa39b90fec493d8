/*
 * Reflection helpers for arrays. getDeepType reports the element class of an array, and toObject
 * unwraps a varargs call that passed one array, boxing primitive elements through toObjectArray
 * and commons-lang ArrayUtils. arrayToString writes an array's elements to standard output.
 */
package com.velnoren.pandora;

import java.lang.reflect.Array;

import org.apache.commons.lang3.ArrayUtils;

public final class TypeUtils {


    private TypeUtils() {
    }

    /**
     * A non-array gives its own class and a typed array its component type, so int[] gives
     * int.class; only an Object[] is scanned element by element.
     */
    public static Class getDeepType(final Object object) {
        Class type = object.getClass();
        if (!type.isArray()) {
            return type;
        }
        Class innerType = type.getComponentType();
        // Nulls are skipped, so {"a", null, "b"} gives String.class, {"a", 1} gives Object.class,
        // and an empty or all-null array gives null.
        if (Object.class == innerType) {
            Object[] arr = (Object[]) object;
            innerType = null;
            for (Object obj : arr) {
                if (null != obj) {
                    if (innerType == null) {
                        innerType = obj.getClass();
                    } else if (!innerType.equals(obj.getClass())) {
                        return Object.class;
                    }
                }
            }
        }
        return innerType;
    }

    // When the varargs wrap an array, returns the first wrapped array, boxed if it holds primitives.
    public static <T> T[] toObject(final T... array) {
        Class type = array.getClass();
        // Calling toObject(new int[]{1, 2}) makes T int[], so the varargs array is an int[][] of
        // length one and its element is boxed to Integer[]; toObject(new String[]{"a"}) passes the
        // String[] itself, which is returned unchanged.
        if (isPrimitive2DArray(type) || isObject2DArray(type, array)) {
            if (Array.getLength(array) > 0) {
                Object inner = Array.get(array, 0);
                boolean isNested = inner.getClass().getComponentType().isPrimitive();
                if (isNested) {
                    return (T[]) toObjectArray(inner);
                } else {
                    return (T[]) inner;
                }
            }
            // Reached when the outer array is empty, such as an int[][] of length zero.
            throw new IllegalArgumentException("Not supported: " + array.getClass().getName());
        }
        return array;
    }

    private static boolean isPrimitive2DArray(final Class type) {
        if (type.isArray()) {
            if (type.getComponentType().isArray()) {
                return type.getComponentType().getComponentType().isPrimitive();
            }
        }
        return false;
    }

    private static <T> boolean isObject2DArray(final Class type, final T... array) {
        return type.isArray() && Array.getLength(array) == 1 && Array.get(array, 0).getClass().isArray();
    }

    public static void arrayToString(final Object array) {
        StringBuilder buffer = new StringBuilder("[");
        // Each element is followed by a comma, so {1, 2} prints [1,2,].
        for (int i = 0; i < Array.getLength(array); i++) {
            buffer.append(Array.get(array, i)).append(",");
        }
        buffer.append("]");
        System.out.println(buffer);
    }


    private static <T> T[] toObjectArray(final Object input) {
        if (input instanceof boolean[]) {
            return (T[]) ArrayUtils.toObject((boolean[]) input);
        }
        if (input instanceof byte[]) {
            return (T[]) ArrayUtils.toObject((byte[]) input);
        }
        if (input instanceof char[]) {
            return (T[]) ArrayUtils.toObject((char[]) input);
        }
        if (input instanceof double[]) {
            return (T[]) ArrayUtils.toObject((double[]) input);
        }
        if (input instanceof int[]) {
            return (T[]) ArrayUtils.toObject((int[]) input);
        }
        if (input instanceof long[]) {
            return (T[]) ArrayUtils.toObject((long[]) input);
        }
        if (input instanceof short[]) {
            return (T[]) ArrayUtils.toObject((short[]) input);
        }
        // Only the seven listed primitive array types are boxed; float[] and any other input end
        // here.
        throw new IllegalArgumentException("Unsupported type: " + input.getClass().getName());
    }


}
