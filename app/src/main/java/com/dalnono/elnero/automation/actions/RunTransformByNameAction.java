/*
 * Runs the transform found by name in the repository registry on each getTransform call; an
 * unknown name gives null, which start reports as a failure.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;

class RunTransformByNameAction extends RunTransformAction {

    public RunTransformByNameAction() {
    }

    @Override
    public TransformDefinition getTransform() {
        String name = (String) getValue();
        return TransformRepositoryRegistry.getDefault().findTransform(name);
    }
}
