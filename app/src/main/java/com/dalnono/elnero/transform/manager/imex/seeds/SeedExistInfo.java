package com.dalnono.elnero.transform.manager.imex.seeds;

import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.util.ExistInfo;

/**
 * Check whether the seed with the same URL already exists.
 *
 */
class SeedExistInfo implements ExistInfo<TransformSeed> {
    @Override
    public boolean exist(TransformSeed object) {
       // Seeds are matched by URL only, so a seed with a different display name but the same URL
       // still counts as existing.
       TransformSeed seed = TransformSeedRepository.getDefault().get(object.getUrl());
       return seed != null;
    }
}
