package com.dalnono.elnero.transform.descriptor;

/**
 * Filter for transform retrieval.
 *
 */
public interface TransformFilter {
    /**
     * Returns true for definitions that should be included in the result.
     */
    boolean matches(TransformDefinition descriptor);
}
