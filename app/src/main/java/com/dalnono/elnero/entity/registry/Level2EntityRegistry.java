/*
 * A default entity registry backed by a separate fixed config folder.
 */
package com.dalnono.elnero.entity.registry;

public class Level2EntityRegistry extends DefaultEntityRegistry
{
    public Level2EntityRegistry()
    {
        super("Maltego/Level2Entities");
    }
}
