/*
 * Wraps transform server info so that an outline filter can match it by display name or
 * description.
 */
package com.dalnono.elnero.automation.view.editor;

import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.util.ui.outline.Filterable;

import java.util.Optional;

class TransformServerInfoWrapper implements Filterable {
    
    private final TransformServerInfo tas;

    public TransformServerInfoWrapper(TransformServerInfo tas) {
        this.tas = tas;
    }
    
    public TransformServerInfo getTransformServerInfo() {
        return tas;
    }

    /**
     * A null name or description counts as empty text. Both are lowercased but the filter is not,
     * so the filter must already be lowercase to match. An empty filter matches everything.
     */
    @Override
    public boolean match(String filter) {
        String displayName = Optional.ofNullable(tas.getDisplayName()).orElse("").toLowerCase();
        String description = Optional.ofNullable(tas.getDescription()).orElse("").toLowerCase();
        return displayName.contains(filter) || description.contains(filter);
    }
    
}
