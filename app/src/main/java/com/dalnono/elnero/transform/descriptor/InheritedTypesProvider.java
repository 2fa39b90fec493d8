package com.dalnono.elnero.transform.descriptor;

import java.util.List;
import java.util.Set;

/**
 * Gives the inheritance chain of entity types, so constraints on a base type accept its subtypes.
 */
public interface InheritedTypesProvider {
    /**
     * The type itself followed by the types it inherits from.
     */
    List<String> getAllInheritedTypes(String type);

    /**
     * All types (with inherited ones) of the entities at hand; null when not known.
     */
    default Set<String> getAllInheritedTypes() {
        // Null means the types are unknown, not that there are none; callers must handle both.
        return null;
    }
}
