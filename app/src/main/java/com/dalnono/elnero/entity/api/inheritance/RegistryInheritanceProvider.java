/*
 * Answers inheritance queries from a spec registry: an ElneroPartSpec's base entity list gives an
 * item's parents, and items without one fall back to the root name.
 */
package com.dalnono.elnero.entity.api.inheritance;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroPartSpec;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeSpec;

import java.util.ArrayList;
import java.util.List;

public class RegistryInheritanceProvider implements InheritanceProvider<String> {
    private SpecRegistry<?> _registry;
    
    public RegistryInheritanceProvider(SpecRegistry<?> registry) {
        _registry = registry;
    }

    @Override
    public List<String> getBaseItems(String name) {
        List<String> baseEntities = null;
        TypeSpec spec = _registry.get(name);
        if(spec instanceof ElneroPartSpec)
            baseEntities = ((ElneroPartSpec)spec).getBaseEntitySpecs();
        
        // Non-part specs or a null base list get a new list holding only the root name, or an
        // empty list when there is no root.
        if(baseEntities == null)
        {
            baseEntities = new ArrayList<String>();
            if(getRootItem() != null)
                baseEntities.add(getRootItem());
        }
        return baseEntities;
    }
    
    @Override
    public String getRootItem() {
        // Only EntityRegistry instances have a root; other registries return null.
        if(_registry instanceof EntityRegistry)
            return "elnero.Unknown";
        
        return null;
    }
}
