/*
 * Stores a component's named properties in a map created on the first put, plus a single value
 * kept apart from them. getValueOrProperty prefers the value, then the named property, then a
 * default. getNumber turns loosely typed objects into a double for callers reading numeric
 * settings.
 */
package com.dalnono.elnero.automation;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Support for properties
 */
public abstract class PropertySupport implements PropertyBag{
    private Map<String, Object> _properties;
    private Object _value;

    public Object getProperty(String name){
        return getProperty(name, null);
    }
    
    /**
     * Boxed Double, Integer, Float, Byte, Short and Long are unboxed; anything else is parsed from
     * toString, so "2.5" gives 2.5 and "abc" gives alt. Long values above 2^53 lose precision as
     * doubles.
     */
    public static double getNumber(Object o, double alt){
        double val;
        if (o == null) {
            val = alt;
        }
        else if(o instanceof Double){
            val = (Double)o;
        }
        else if(o instanceof Integer){
            val = (Integer)o;
        }
        else if(o instanceof Float){
            val = (Float)o;
        }
        else if(o instanceof Byte){
            val = (Byte)o;
        }
        else if(o instanceof Short){
            val = (Short)o;
        }
        else if(o instanceof Long){
            val = (Long)o;
        }
        else {
            String s = o.toString();
            try {
                val = Double.parseDouble(s);
            } catch (NumberFormatException nfe) {
                val = alt;
            }
        }
        return val;
    }
    
    /**
     * A property stored as null counts as missing and yields defaultVal.
     */
    @Override
    public Object getProperty(String name, Object defaultVal){
        Object val = null;
        if(_properties != null){
            val = _properties.get(name);
        }
        if(val == null){
            val = defaultVal;
        }
        return val;
    }

    /**
     * The TreeMap keeps names sorted, and a null name throws NullPointerException.
     */
    @Override
    public void putProperty(String name, Object val){
        if(_properties == null){
            _properties = new TreeMap<String, Object>();
        }
        _properties.put(name, val);
    }
    
    @Override
    public Object getValue() {
        return _value;
    }
    
    public Object getValue(Object alt) {
        if(_value == null){
            return alt;
        }else{
            return _value;
        }
    }

    @Override
    public void setValue(Object value) {
        _value = value;
    }
    
    public Object getValueOrProperty(String name){
        return getValueOrProperty(name, null);
    }
    
    public Object getValueOrProperty(String name, Object defaultVal){
        Object v = getValue();
        if(v == null){
            v = getProperty(name);
        }
        if(v == null){
            v = defaultVal;
        }
        return v;
    }

    /**
     * Returns null, not an empty set, before any put; after that it returns the map's live key set
     * in sorted order.
     */
    public Set<String> getPropertyNames() {
        if(_properties == null){
            return null;
        }
        return _properties.keySet();
    }
}
