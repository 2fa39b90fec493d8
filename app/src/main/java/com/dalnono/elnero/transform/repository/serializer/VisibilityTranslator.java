/*
 * Maps Visibility values to the lowercase strings stored in XML and back.
 */
package com.dalnono.elnero.transform.repository.serializer;

import com.dalnono.elnero.transform.descriptor.Visibility;

class VisibilityTranslator {
    /**
     * Matching is case-sensitive; null, "public" and any unknown string all give Public.
     */
    public static Visibility get(String visibility)
    {
        if ("protected".equals(visibility))
            return Visibility.Protected;
        if ("internal".equals(visibility))
            return Visibility.Internal;
        if ("hidden".equals(visibility))
            return Visibility.Hidden;
        return Visibility.Public;
    }

    /**
     * Every constant maps to its lowercase name, and the default branch falls back to "public".
     */
    public static String get(Visibility visibility) 
    {
        switch (visibility)
        {
            case Public:
                return "public";
            case Protected:
                return "protected";
            case Internal:
                return "internal";
            case Hidden:
                return "hidden";
            default:
                return "public";
        }
    }
}
