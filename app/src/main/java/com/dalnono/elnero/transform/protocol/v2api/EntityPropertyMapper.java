/*
 * Maps property values between two naming schemes kept as parallel arrays, where index i of the
 * new array pairs with index i of the old array. Subclasses decide which entity types a mapper
 * applies to, either by exact type or by the affiliation prefix.
 */
package com.dalnono.elnero.transform.protocol.v2api;

abstract class EntityPropertyMapper
{
    public static final String VALUE_PROPERTY = "elnero.v2.value.property";
    
    private String[] _new;
    private String[] _old;

    public EntityPropertyMapper(String[] newValues, String[] oldValues)
    {
        _new = newValues;
        _old = oldValues;
    }
    
    public abstract boolean matches(String type);
    
    public String toNew(String oldValue)
    {
        return find(oldValue, _old, _new);
    }
    
    public String toOld(String newValue)
    {
        return find(newValue, _new, _old);
    }

    /**
     * Linear scan returning the target entry at the index of the first equal source entry, or null
     * if none matches; for example, old {"a","b"} and new {"x","y"} give toNew("b") = "y".
     */
    private static String find(String value, String[] source, String[] target) 
    {
        for (int i = 0; i < source.length; i++) 
        {
            if(source[i].equals(value))
            {
                return target[i];
            }
        }
        return null;
    }
    
    static class Type extends EntityPropertyMapper
    {
        private String _type;

        public Type(String type, String[] newValues, String[] oldValues)
        {
            super(newValues, oldValues);
            _type = type;
        }
        
        @Override
        public boolean matches(String type)
        {
            return _type.equals(type);
        }
    }
    static class Affiliation extends EntityPropertyMapper
    {
        public Affiliation(String[] newValues, String[] oldValues)
        {
            super(newValues, oldValues);
        }
        
        @Override
        public boolean matches(String type)
        {
            return type.startsWith("elnero.affiliation.");
        }
    }
}
