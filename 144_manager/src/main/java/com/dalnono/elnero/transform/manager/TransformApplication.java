/*
 * A transform item that also holds a list of transform specs.
 */
package com.dalnono.elnero.transform.manager;

import java.util.ArrayList;
import java.util.List;

public class TransformApplication extends AbstractTransformItem {

    private final List<TransformSpec> _specs = new ArrayList<>();

    public TransformApplication(boolean enabled, TransformStatus status, String displayName, String description) {
        super(enabled, status, displayName, description);
    }
    
    /**
     * Returns the live list, so callers fill or change it in place.
     */
    public List<TransformSpec> getTransforms(){
        return _specs;
    }
}
