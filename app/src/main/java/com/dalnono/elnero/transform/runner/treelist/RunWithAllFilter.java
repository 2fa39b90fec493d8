package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;

import java.util.HashSet;
import java.util.Set;

/**
 * <p><code>RunWithAllFilter</code> is a simple util class which helps you remove all Transforms that don't have <code>{@link TransformDefinition#isRunWithAll()} == true</code>.</p>
 */
public class RunWithAllFilter {
    private RunWithAllFilter() { }

    /**
     * <p>Gets a set of {@link TransformDefinition}s and returns a new set of all the {@link TransformDefinition}s that have <code>{@link TransformDefinition#isRunWithAll()} == true</code> in them.</p>
     *
     * @param transforms a set of {@link TransformDefinition}s to filter
     * @return a new set of {@link TransformDefinition}s with all the ones from the <code>transforms</code> parameter that have <code>{@link TransformDefinition#isRunWithAll()} == true</code> in them
     */
    public static Set<TransformDefinition> filter(final Set<TransformDefinition> transforms) {
        // Returns a new set and leaves the input unchanged; an empty input gives an empty set; a
        // null input throws NullPointerException.
        final Set<TransformDefinition> result = new HashSet<>();
        for (final TransformDefinition transform : transforms) {
            if (transform.isRunWithAll()) {
                result.add(transform);
            }
        }
        return result;
    }
}
