/*
 * Base for a named group of transform definitions: subclasses supply the list, and the base holds
 * a required name and display label.
 */
package com.dalnono.elnero.transform.gen;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.util.Args;

import java.util.List;

public abstract class TransformSource {
    private final String name;
    private final String displayName;

    /**
     * Both values must be non-null and non-blank, and are checked before any field is set.
     */
    public TransformSource(String name, String displayName) {
        Args.notNullOrBlank(name, "name");
        Args.notNullOrBlank(displayName, "displayName");
        this.name = name;
        this.displayName = displayName;
    }

    public abstract List<TransformDefinition> getTransforms();

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
