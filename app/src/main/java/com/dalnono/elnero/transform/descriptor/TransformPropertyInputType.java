package com.dalnono.elnero.transform.descriptor;

/**
 * How the property constraints of an input constraint combine: all must be present, or any one.
 */
public enum TransformPropertyInputType {
    ALL, ANY;

    /**
     * Null or unknown names give null.
     */
    public static TransformPropertyInputType get(String name) {
        for (TransformPropertyInputType t : values()) {
            // Case is ignored, so "any" gives ANY. Callers must handle the null this returns for
            // other names.
            if (t.name().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }
}
