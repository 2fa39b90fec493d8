/*
 * Declares a hook that may wrap or replace a link for a given graph.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroLink;

public interface LinkDecorator {
    ElneroLink decorate(GraphID graphID, ElneroLink link);
}
