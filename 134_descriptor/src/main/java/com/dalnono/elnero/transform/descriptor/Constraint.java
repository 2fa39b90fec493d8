package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.core.TypedPropertyBag;

/**
 * Represents a constraint that must be satisfied by an entity property bag.
 * 
 */
public interface Constraint {
    /**
     * True when the given entities, taken together, meet this constraint.
     */
    boolean isSatisfiedByAny(Iterable<? extends TypedPropertyBag> entities);
    
    String getDisplay();
}
