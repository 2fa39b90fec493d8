/*
 * Selects transform definitions whose input constraint accepts a given entity type, or a type it
 * inherits from, as the default entity registry defines them.
 */
package com.dalnono.elnero.automation.view.editor;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformFilter;

import java.util.List;

public class TransformsByInputFilter implements TransformFilter {

    private final List<String> _inheritedTypes;
    
    public TransformsByInputFilter(String inputType) {
        // Computed once here, so each matches call only checks a definition's constraint against
        // this stored list.
        _inheritedTypes = InheritanceHelper.getInheritedList(EntityRegistry.getDefault(), inputType);
    }
    
    @Override
    public boolean matches(TransformDefinition def) {
        return def.getInputConstraint().isSatisfiedByInheritedTypes(_inheritedTypes);
    }
}
