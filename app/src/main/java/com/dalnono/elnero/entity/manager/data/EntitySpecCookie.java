package com.dalnono.elnero.entity.manager.data;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import org.openide.nodes.Node;

/**
 * Gives the entity spec read from an entity file; the spec is null when the file cannot be read.
 */
public interface EntitySpecCookie extends Node.Cookie {
    /**
     * Callers must handle null. A later change to the file may replace the value.
     */
    ElneroEntitySpec getEntitySpec();
}
