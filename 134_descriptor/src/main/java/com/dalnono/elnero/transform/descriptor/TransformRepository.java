package com.dalnono.elnero.transform.descriptor;

import java.util.Set;

/**
 * The TransformRepository is the central location for storing all transform related data, including
 * known transforms, settings and so on.
 * 
 */
public interface TransformRepository {
    /**
     * Stores the definition's current settings in this repository.
     */
    void updateSettings(TransformDefinition transform);
    
    void remove(String transformName);
    Iterable<TransformDefinition> getAll();
    TransformDefinition get(String transformName);
    Set<TransformDefinition> find(TransformFilter filter);
    /**
     * Takes a plain descriptor; retrieval returns TransformDefinition instances.
     */
    void put(TransformDescriptor sd);
}
