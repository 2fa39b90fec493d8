package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.TypedPropertyBag;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a constraint that must be satisfied by an entity property bag.
 * 
 */
public interface Constraint {
    /**
     * True when the given entities, taken together, meet this constraint.
     */
    boolean isSatisfiedByAny(Iterable<? extends TypedPropertyBag> entities, InheritedTypesProvider typeProvider);

    boolean isSatisfiedByAny(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider);

    Set<EntityID> getSatisfiedBy(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider);

    Map<EntityID, ElneroEntity> getSatisfiedBy(GraphID graphID, Map<EntityID, ElneroEntity> entities, InheritedTypesProvider typeProvider);

    /**
     * True when entities of the given types (inherited ones included) could meet this constraint.
     */
    boolean isSatisfiedByInheritedTypes(Collection<String> types);
    
    String getDisplay();

    /**
     * The entity types this constraint takes, or null when it names none.
     */
    default List<String> getInputTypeNames() {
        return null;
    }
}
