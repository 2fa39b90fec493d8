package com.dalnono.elnero.transform.runner.api.impl;

import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;

/**
 * A transform result with the context of the transform that returned it.
 */
public class TransformBatchResult {
    /**
     * Both fields are final, so a result stays paired with the context of the transform that
     * returned it.
     */
    private final TransformRunContext _transformContext;
    private final TransformResult _transformResult;

    public TransformBatchResult(TransformRunContext transformContext, TransformResult transformResult) {
        _transformContext = transformContext;
        _transformResult = transformResult;
    }

    public TransformRunContext getTransformContext() {
        return _transformContext;
    }

    public TransformResult getTransformResult() {
        return _transformResult;
    }
}
