/*
 * Default merger factory that builds a StrategicGraphMerger from the match strategy, merge
 * strategy, callback and the graph-store and cloning flags; the description and needsLayouting
 * arguments are not passed to it.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.util.SimilarStrings;

public class DefaultGraphMergerFactory extends GraphMergerFactory {
    @Override
    public GraphMerger create(SimilarStrings description,
            GraphMatchStrategy graphMatchStrat,
            GraphMergeStrategy graphMergeStrat,
            GraphMergeCallback cb,
            boolean needsLayouting,
            boolean useGraphStoreMatching,
            boolean cloneParts) {
        return new StrategicGraphMerger(graphMatchStrat, graphMergeStrat, cb, useGraphStoreMatching, cloneParts);
    }
}
