/*
 * Holds one group of global transform inputs: a set of sources paired with the input descriptors
 * they provide, both fixed at construction. getDisplayName builds a label from the sources'
 * display names. Equality and hashing use both sources and inputs, so two groups match only when
 * both parts match.
 */
package com.dalnono.elnero.tx.inputs.global;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public class GlobalTransformInputGroup {
    private final GlobalTransformInputSources _sources;
    private final Set<GlobalTransformInputDescriptor> _inputs;

    public GlobalTransformInputGroup(GlobalTransformInputSources sources, Set<GlobalTransformInputDescriptor> inputs) {
        _sources = sources;
        // The set is wrapped, not copied, so callers can't change it through getInputs, but
        // changes made to the passed set still show through.
        _inputs = Collections.unmodifiableSet(inputs);
    }

    public GlobalTransformInputSources getSources() {
        return _sources;
    }

    public Set<GlobalTransformInputDescriptor> getInputs() {
        return _inputs;
    }

    /**
     * Joins each source's display name with ", " in iteration order; sources X and Y give "X, Y",
     * and no sources give an empty string.
     */
    public String getDisplayName() {
        StringBuilder sb = new StringBuilder();
        GlobalTransformInputSources sources = getSources();
        boolean first = true;
        for (GlobalTransformInputSource source : sources.getSources()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(source.getDisplayName());
            first = false;
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this._sources);
        hash = 79 * hash + Objects.hashCode(this._inputs);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GlobalTransformInputGroup other = (GlobalTransformInputGroup) obj;
        if (!Objects.equals(this._sources, other._sources)) {
            return false;
        }
        if (!Objects.equals(this._inputs, other._inputs)) {
            return false;
        }
        return true;
    }
    
    
}
