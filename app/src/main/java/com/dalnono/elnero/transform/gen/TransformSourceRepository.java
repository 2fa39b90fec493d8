/*
 * Repository of transform sources, which the registry finds through the default Lookup.
 */
package com.dalnono.elnero.transform.gen;

import com.dalnono.elnero.util.repository.Repository;

public interface TransformSourceRepository<T extends TransformSource> extends Repository<T> {


}
