package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.util.ExistInfo;

/**
 * Check whether the set with the same name already exists.
 *
 *
 */
class TransformSetExistInfo implements ExistInfo<TransformSet> {
    @Override
    public boolean exist(TransformSet object) {
        // Sets are matched by name only; their contents are not compared.
        return TransformSetRepository.getDefault().contains(object.getName());
    }
}
