/*
 * Plugs into AbstractAlignLayouter by reading overlap extents from graph.U and graph.Q and align
 * extents from graph.N and graph.X. It writes new positions through graph.B. The align fraction is
 * fixed per instance.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import dalrarel.A.A.Y;
import dalrarel.A.G.RA;

public class HorizontalAlignLayouter extends AbstractAlignLayouter {
    private double _alignPercentage;

    /**
     * alignPercentage is stored without a range check and is used as the fraction of the align
     * extent.
     */
    public HorizontalAlignLayouter(double alignPercentage) {
        _alignPercentage = alignPercentage;
    }

    protected double getAlignDirectionMin(RA graph, Y node) {
        return graph.U(node);

    }

    protected double getAlignDirectionSize(RA graph, Y node) {
        return graph.Q(node);
    }

    protected double getAlignDimensionMin(RA graph, Y node) {
        return graph.N(node);
    }

    protected double getAlignDimensionSize(RA graph, Y node) {
        return graph.X(node);
    }

    protected double getAlignPercentage() {
        return _alignPercentage;
    }

    protected void setAlignDimensionMin(RA graph, Y node, double min) {
        // The item's current graph.U value is passed back unchanged next to the new min, so only
        // the align coordinate is changed.
        graph.B(node, graph.U(node), min);
    }
}
