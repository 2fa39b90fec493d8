/*
 * Translates property names between two parallel arrays of old and new names. toNew and toOld find
 * the value's index in one array and return the entry at the same index in the other, or null when
 * it is absent. Subclasses decide which names a mapper handles through matches: Affiliation by a
 * fixed prefix, Type by exact equality with its type string.
 */
package com.dalnono.elnero.transform.protocol.v2;

abstract class EntityPropertyMapper {
    private String[] _old;
    private String[] _new;

    public static final String VALUE_PROPERTY = "elnero.v2.value.property";

    /**
     * The arrays must be aligned by index. For example, with new {"a","b"} and old {"x","y"},
     * toNew("y") returns "b". If the target array is shorter, a match past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    public EntityPropertyMapper(String[] newValues, String[] oldValues) {
        _new = newValues;
        _old = oldValues;
    }

    public String toNew(String oldValue) {
        return find(oldValue, _old, _new);
    }

    public String toOld(String newValue) {
        return find(newValue, _new, _old);
    }

    public abstract boolean matches(String value);

    /**
     * The first equal entry wins, so later duplicates are never reached. A null value matches
     * nothing.
     */
    private static String find(String value, String[] from, String[] to) {
        for (int i = 0; i < from.length; i++) {
            if (from[i].equals(value)) {
                return to[i];
            }
        }

        return null;
    }

    static class Affiliation extends EntityPropertyMapper {
        public Affiliation(String[] newValues, String[] oldValues) {
            super(newValues, oldValues);
        }

        @Override
        public boolean matches(String value) {
            // A null value throws NullPointerException here.
            return value.startsWith("elnero.affiliation.");
        }
    }

    static class Type extends EntityPropertyMapper {
        private String _type;

        public Type(String type, String[] newValues, String[] oldValues) {
            super(newValues, oldValues);
            _type = type;
        }

        @Override
        public boolean matches(String value) {
            return _type.equals(value);
        }
    }
}
