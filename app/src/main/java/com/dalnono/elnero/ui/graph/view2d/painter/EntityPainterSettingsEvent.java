/*
 * Immutable record of a painter switch on one graph, holding the painter names before and after;
 * EntityPainterButton reads it as the new value of a PROP_PAINTER_CHANGED event.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import com.dalnono.elnero.core.GraphID;

public class EntityPainterSettingsEvent {
    private final GraphID _graphID;
 private final String _painterNameBefore;
    private final String _painterNameAfter;

    public EntityPainterSettingsEvent(GraphID graphID, String painterNameBefore, String painterNameAfter) {
        _graphID = graphID;
        _painterNameBefore = painterNameBefore;
        _painterNameAfter = painterNameAfter;
    }

    public GraphID getGraphID() {
        return _graphID;
    }

    public String getPainterNameBefore() {
        return _painterNameBefore;
    }

    public String getPainterNameAfter() {
        return _painterNameAfter;
    }
}
