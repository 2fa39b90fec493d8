/*
 * Holds values keyed by class and looks one up for an object's runtime class. An exact key wins
 * first; otherwise the first key that is a supertype or interface of that class is used, and null
 * yields null.
 */
package com.dalnono.elnero.util.ui.outline;

import java.util.HashMap;
import java.util.Map;

public class TypeMap<T>
{
    private Map<Class, T> _typeMap;
    
    public TypeMap()
    {
        _typeMap = new HashMap<Class, T>();
    }
    
    public void put(Class c, T value)
    {
        _typeMap.put(c, value);
    }    
    
    public void remove(Class c)
    {
        _typeMap.remove(c);
    }
    
    protected T findValue(Object object)
    {
        if(object != null)
        {
            Class c = object.getClass();
            T value = _typeMap.get(c);
            if(value != null)
            {
                return value;
            }

            // This iterates a HashMap, so when several keys match, which one wins is unspecified.
            for (Map.Entry<Class, T> entry : _typeMap.entrySet()) {
                if(entry.getKey().isAssignableFrom(c))
                {
                    return entry.getValue();
                }
            }
        }
        
        return null;
    }
}
