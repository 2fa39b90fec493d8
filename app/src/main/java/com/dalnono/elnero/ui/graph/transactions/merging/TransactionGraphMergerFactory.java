/*
 * Creates TransactionGraphMerger instances, so merges made through this factory are recorded as
 * undoable transaction batches instead of plain edits.
 */
package com.dalnono.elnero.ui.graph.transactions.merging;

import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.merging.DefaultGraphMergerFactory;
import com.dalnono.elnero.merging.GraphMergeCallback;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.GraphMerger;
import com.dalnono.elnero.util.SimilarStrings;

public class TransactionGraphMergerFactory extends DefaultGraphMergerFactory{
    public GraphMerger create(SimilarStrings description, GraphMatchStrategy graphMatchStrat,
            GraphMergeStrategy graphMergeStrat, GraphMergeCallback cb, boolean needsLayouting,
            boolean useGraphStoreMatching, boolean cloneParts) {
        // needsLayouting becomes the merger's new-entities layout flag; every other argument is
        // passed through unchanged.
        return new TransactionGraphMerger(description, graphMatchStrat, graphMergeStrat, cb, needsLayouting, useGraphStoreMatching, cloneParts);
    }
}
