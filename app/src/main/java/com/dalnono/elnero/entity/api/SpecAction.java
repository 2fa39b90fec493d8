package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeSpec;

/**
 * An action that can be performed on a spec, identified by its type name.
 */
public abstract class SpecAction
{
    /**
     * This typeName is used to identify the action. eg. A SpecActionDescriptor
     * may use this to identify an action. 
     */
    public abstract String getTypeName();
    
    /**
     * Check if the action can be executed on that spec.
     */
    public abstract <ID extends Guid, T extends TypeSpec> boolean isEnabledFor(SpecRegistry<T> registry, ElneroPart<ID> spec, String basePackDir);
    
    /**
     * Perform an action on the spec.
     */
    public abstract <ID extends Guid, T extends TypeSpec> void perform(SpecRegistry<T> registry, ElneroPart<ID> spec, String basePackDir);
}
