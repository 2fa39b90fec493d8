package com.dalnono.elnero.tx.inputs.global;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * The set of sources that declare the same inputs; equal sets make equal keys.
 */
public class GlobalTransformInputSources {
    private final Set<GlobalTransformInputSource> _sources;

    public GlobalTransformInputSources(Set<GlobalTransformInputSource> sources) {
        // unmodifiableSet wraps rather than copies, so the caller must leave the set unchanged
        // while this serves as a key.
        _sources = Collections.unmodifiableSet(sources);
    }

    public Set<GlobalTransformInputSource> getSources() {
        return _sources;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_sources);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GlobalTransformInputSources && Objects.equals(_sources, ((GlobalTransformInputSources) obj)._sources);
    }
}
