/*
 * Declares a hook that may wrap or replace an entity for a given graph.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;

public interface EntityDecorator {
    ElneroEntity decorate(GraphID graphID, ElneroEntity entity);
}
