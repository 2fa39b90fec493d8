package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInput;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInputsRepository;

/**
 * Checks imported inputs against the default repository by input name.
 */
class GlobalInputsExistInfo {

    public boolean exist(GlobalTransformInput input) {
        // Only the name is compared; an input with the same name but another value or flags still
        // counts as existing.
        return GlobalTransformInputsRepository.getDefault().get(input.getDescriptor().getName()) != null;
    }

    /**
     * Returns the installed input's flag, not that of the input passed in; false if none matches.
     */
    public boolean isReadOnly(GlobalTransformInput input) {
        GlobalTransformInput installed = GlobalTransformInputsRepository.getDefault().get(input.getDescriptor().getName());
        return installed != null && installed.getDescriptor().isReadonly();
    }
}
