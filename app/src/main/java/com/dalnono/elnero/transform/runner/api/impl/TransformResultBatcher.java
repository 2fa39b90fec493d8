package com.dalnono.elnero.transform.runner.api.impl;

import com.dalnono.elnero.graph.GraphFreezable;

/**
 * Collects the transform results for one target graph and merges them into it in batches.
 */
public interface TransformResultBatcher extends GraphFreezable {
    /**
     * Adds one transform's result to the batch for this batcher's target graph.
     */
    void addTransformBatchResult(TransformBatchResult batchResult);

    void onTransformsStarted();

    void onTransformsDone();

    /**
     * Called when the target graph is closed.
     */
    void onGraphClosed();
}
