/*
 * Builds an entity factory over an entity registry, which is EntityRegistry.getDefault() unless
 * one is given.
 */
package com.dalnono.elnero.entity.registry;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ExtensibleEntityFactory;

public class DefaultEntityFactory extends ExtensibleEntityFactory 
{
    public DefaultEntityFactory()
    {
        this(EntityRegistry.getDefault());
    }
    
    public DefaultEntityFactory(EntityRegistry registry)
    {
        super(registry, null);
    }
}
