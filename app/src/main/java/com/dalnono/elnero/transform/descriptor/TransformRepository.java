package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.util.repository.AbstractRepository;

import java.util.Set;

/**
 * The TransformRepository is the central location for storing all transform related data, including
 * known transforms, settings and so on.
 * 
 */
public abstract class TransformRepository extends AbstractRepository {
    /**
     * Stores the definition's current settings in this repository.
     */
    public abstract void updateSettings(TransformDefinition transform);
    
    public abstract boolean remove(String transformName);
    public abstract Set<TransformDefinition> getAll();
    public abstract TransformDefinition get(String transformName);
    public abstract Set<TransformDefinition> find(TransformFilter filter);
    /**
     * Takes a plain descriptor; retrieval returns TransformDefinition instances.
     */
    public abstract void put(TransformDescriptor sd);
}
