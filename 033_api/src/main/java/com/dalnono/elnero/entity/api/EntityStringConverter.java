/*
 * Declares two-way conversion between graph entities and strings: two overloads turn a graph's
 * entity IDs into a string, and a third parses a string back.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;

import java.util.Collection;

/**
 * Converts graph entities to a string and back.
 */
public interface EntityStringConverter {
    
    String convert(GraphID graphID, boolean asset, Collection<EntityID> entities, boolean selectedOnly);
    String convert(GraphID graphID, Collection<EntityID> entities, boolean selectedOnly, boolean asDisplayString);
    
    /**
     * Parsing yields full entity objects, not the IDs the overloads above accept.
     */
    Collection<ElneroEntity> convert(String trx);
}
