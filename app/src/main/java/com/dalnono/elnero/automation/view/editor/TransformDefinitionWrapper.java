package com.dalnono.elnero.automation.view.editor;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.util.ui.outline.Filterable;

import java.util.Optional;

/**
 * TransformDefinitionWrapper is a wrapper around the TransformDefinition class that implements the
 * Filterable interface so we can use filters
 *
 */
class TransformDefinitionWrapper implements Filterable {

    private final TransformDefinition td;

    /**
     * @param td The TransformDefinition we are wrapping with this class
     */
    public TransformDefinitionWrapper(TransformDefinition td) {
        this.td = td;
    }

    /**
     * @return The TransformDefinition this class has wrapped
     */
    public TransformDefinition getTransformDefinition() {
        return td;
    }

    @Override
    public boolean match(String filter) {
        //Get the strings to compare using the filter against
        String displayName = Optional.ofNullable(td.getDisplayName()).orElse("").toLowerCase();
        String description = Optional.ofNullable(td.getDescription()).orElse("").toLowerCase();

        //return the filter match
        return displayName.contains(filter) || description.contains(filter);
    }
}
