package com.dalnono.elnero.transform.runner.api.impl;

import com.dalnono.elnero.graph.GraphFreezableRegistry;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformResultHandler;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;

/**
 * Hands results that carry a graph, or that complete a transform, to the result batcher of the
 * target graph, which merges them into it.
 */
public class DefaultTransformResultHandler extends TransformResultHandler {

    @Override
    public void updateGraph(TransformRunContext ctx, TransformResult result) {
        if (result.getGraphID() != null || result.transformComplete()) {
            handleGraphUpdate(ctx, result);
        }
    }

    protected void handleGraphUpdate(TransformRunContext ctx, TransformResult result) {
        TransformResultBatcher batcher = (TransformResultBatcher) GraphFreezableRegistry.getDefault().forGraph(ctx.getTargetGraphID());
        batcher.addTransformBatchResult(new TransformBatchResult(ctx, result));
    }
}
