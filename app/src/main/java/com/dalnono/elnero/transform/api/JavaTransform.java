/*
 * Transform hook acting on one graph identifier through a context, possibly throwing
 * TransformException.
 */
package com.dalnono.elnero.transform.api;

import com.dalnono.elnero.core.GraphID;

public interface JavaTransform {
    void transform(GraphID graphID, TransformContext t) throws TransformException;
}
