/*
 * A GenericEntity built from only an ID and an optional type name, such as one taken from an
 * existing entity.
 */
package com.dalnono.elnero.core;

public class EntityUpdate extends GenericEntity
{
    public EntityUpdate(EntityID guid)
    {
        super(guid);
    }
    
    public EntityUpdate(EntityID guid, String type)
    {
        super(guid);
        setTypeName(type);
    }
    
    public EntityUpdate(ElneroEntity entity)
    {
        this(entity.getID(), entity.getTypeName());
    }
}
