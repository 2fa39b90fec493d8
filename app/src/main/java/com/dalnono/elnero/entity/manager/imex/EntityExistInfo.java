package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.util.ExistInfo;

/**
 * Treats a spec as existing when the default registry contains its type name, whatever its other
 * content.
 */
class EntityExistInfo implements ExistInfo<ElneroEntitySpec> {
    @Override
    public boolean exist(ElneroEntitySpec entity) {
        EntityRegistry reg = EntityRegistry.getDefault();
        return reg.contains(entity.getTypeName());
    }
}
