/*
 * Callback interface for graph-change and entities-added notifications.
 */
package com.dalnono.elnero.graph;

import java.util.EventListener;

public interface ElneroGraphListener extends EventListener {
    public void graphChanged(ElneroGraphEvent graphEvent);
    public void entitiesAdded(ElneroGraphEvent e);
}
