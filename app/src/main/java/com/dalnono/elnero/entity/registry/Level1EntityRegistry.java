/*
 * A default entity registry backed by the config folder Elnero/Level1Entities.
 */
package com.dalnono.elnero.entity.registry;

public class Level1EntityRegistry extends DefaultEntityRegistry
{
    public Level1EntityRegistry()
    {
        super("Elnero/Level1Entities");
    }
}
