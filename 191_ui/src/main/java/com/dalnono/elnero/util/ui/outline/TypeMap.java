/*
 * Maps classes to values and finds the value for an object by its runtime class, or else by a
 * registered supertype or interface.
 */
package com.dalnono.elnero.util.ui.outline;

import java.util.HashMap;
import java.util.Map;

public class TypeMap<T> {
    private Map<Class, T> _typeMap;
    
    public TypeMap() {
        _typeMap = new HashMap<Class, T>();
    }
    
    public void put(Class clazz, T value) {
        _typeMap.put(clazz, value);
    }
    
    public void remove(Class clazz) {
        _typeMap.remove(clazz);
    }
    
    /**
     * An exact class match wins. Otherwise the first key the class is assignable to, in HashMap
     * iteration order, is returned. A null item or no match gives null.
     */
    protected T findValue(Object item) {
        if (item != null) {
            Class itemClass = item.getClass();
            Object provider = _typeMap.get(itemClass);
            if (provider != null)
                return (T)provider;
            
            for (Map.Entry<Class, T> entry : _typeMap.entrySet()) {
                if (entry.getKey().isAssignableFrom(itemClass))
                    return entry.getValue();
            }
        }
        
        return null;
    }
}
