/*
 * Wraps a long identifier. parse reads text as an unsigned base-36 number after lowercasing it.
 */
package com.dalnono.elnero.core;

public class EntityID extends Guid
{
    protected EntityID(long value)
    {
        super(value);
    }
    
    protected EntityID()
    {
    }
    
    public static EntityID create()
    {
        return new EntityID();
    }
    
    public static EntityID create(long value)
    {
        return new EntityID(value);
    }

    public static EntityID parse(String guid)
    {
        // Example: "1A" becomes "1a", which gives 1*36+10 = 46.
        long value = Long.parseUnsignedLong(guid.toLowerCase(), 36);
        return new EntityID(value);
    }
}
