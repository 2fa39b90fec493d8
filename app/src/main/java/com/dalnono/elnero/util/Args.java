/*
 * Static argument checks that throw IllegalArgumentException with the argument name in the
 * message. The map and collection variants reject null before they check for emptiness.
 */
package com.dalnono.elnero.util;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Args
{
    public static void notNull(Object value, String argName)
    {
        if(value == null)
            throw new IllegalArgumentException(argName + " may not be null");
    }

    public static void notNullOrBlank(String value, String argName)
    {
        // Null is reported as "may not be null" first, because isBlank would otherwise treat null
        // as blank.
        notNull(value, argName);
        if(StringUtils.isBlank(value))
            throw new IllegalArgumentException(argName + " may not be blank");
    }

    public static void notNullOrEmpty(Collection collection, String argName)
    {
        notNull(collection, argName);
        notEmpty(collection, argName);
    }

    public static void notNullOrEmpty(Map map, String argName)
    {
        notNull(map, argName);
        // A map is empty exactly when its key set is empty, so the collection check is reused.
        notEmpty(map.keySet(), argName);
    }

    public static void notEmpty(Collection collection, String argName)
    {
        if (collection.isEmpty()) {
            throw new IllegalArgumentException(argName + " may not be empty");
        }
    }
}
