/*
 * Single-method predicate over a merged entity, passed to GraphMerger.setGraphs together with the
 * two graph IDs.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.ElneroEntity;

public interface EntityFilter {
    boolean accept(ElneroEntity mergedEntity);
}
