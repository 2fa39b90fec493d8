/*
 * Declares conversion between graph entities and a string form: serialising a set of entity ids
 * from a graph with options for values, links and cutting, parsing a string back into entities,
 * and matching a string to an entity spec.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;

import java.util.Collection;

public interface EntityStringConverter {
    String convert(GraphID graphID, Collection<EntityID> entities, boolean includeValues, boolean includeLinks);
    String convert(GraphID graphID, boolean cut, Collection<EntityID> entities, boolean includeLinks);
    Collection<ElneroEntity> convert(String entitiesStr);
    ElneroEntitySpec findMatch(String entityStr);
}
