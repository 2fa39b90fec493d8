/*
 * Immutable pairing of a graph ID with layout settings, created by LayoutChangePropagator for each
 * relayed old and new value.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import com.dalnono.elnero.core.GraphID;

public class LayoutSettingsWrapper {
    private final GraphID _graphID;
    private final LayoutSettings _layoutSettings;

    public LayoutSettingsWrapper(GraphID graphID, LayoutSettings layoutSettings) {
        _graphID = graphID;
        _layoutSettings = layoutSettings;
    }

    public GraphID getGraphID() {
        return _graphID;
    }

    /**
     * May return null when the relayed event carried a null value.
     */
    public LayoutSettings getLayoutSettings() {
        return _layoutSettings;
    }
}
