/*
 * Base for classes that turn a transform description into the entity specs it uses; subclasses
 * supply getEntities, while getEntity looks a name up in the level-2 registry. Both registries are
 * static, built on first request and then shared by every translator.
 */
package com.dalnono.elnero.transform.protocol.api;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.registry.Level1EntityRegistry;
import com.dalnono.elnero.entity.registry.Level2EntityRegistry;

import java.util.Set;

public abstract class EntitySpecTranslator<T extends TransformInfo>
{
    private static EntityRegistry _level1Registry;
    private static EntityRegistry _level2Registry;
    
    public abstract Set<ElneroEntitySpec> getEntities(T tf);
    
    public ElneroEntitySpec getEntity(String name)
    {
        return level2Registry().get(name);
    }
    
    /**
     * Synchronized on the class so that concurrent first calls build only one registry.
     */
    protected static synchronized EntityRegistry level1Registry()
    {
        if(_level1Registry == null)
        {
            _level1Registry = new Level1EntityRegistry();
        }
        return _level1Registry;
    }
    
    protected static synchronized EntityRegistry level2Registry()
    {
        if(_level2Registry == null)
        {
            _level2Registry = new Level2EntityRegistry();
        }
        return _level2Registry;
    }
}
