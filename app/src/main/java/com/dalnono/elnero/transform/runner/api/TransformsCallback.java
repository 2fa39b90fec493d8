package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.transform.api.TransformMessage;

import java.util.Collection;
import java.util.List;

/**
 * Told about the results of the transforms of one run request once they are in the target graph.
 */
public interface TransformsCallback {
    /**
     * Called through TransformsRunContext, which logs any Exception this throws instead of passing
     * it on.
     */
    void onTransformResultAddedToTargetGraph(TransformRunContext ctx, Collection<ElneroEntity> newEntities, Collection<ElneroEntity> mergedEntities);

    void onTransformError(TransformRunContext ctx, List<TransformMessage> messages);

    void onTransformComplete(TransformRunContext ctx);
}
