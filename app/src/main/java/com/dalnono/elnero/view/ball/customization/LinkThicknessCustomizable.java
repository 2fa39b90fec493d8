/*
 * Exposes a link's thickness in the ball view as an Integer customizable edge property. Writes
 * clamp the value and push it into the edge's line realizer. Reads come from the ElneroLink found
 * through the graph's GraphWrapper, so a read returns null when no wrapper or link exists.
 */
package com.dalnono.elnero.view.ball.customization;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.view.customization.api.Customizable;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.J.SA;
import dalrarel.A.J.fA;
import dalrarel.A.J.q;

public class LinkThicknessCustomizable extends Customizable.Edges {
    /**
     * Bounds for the clamp in setValue; DEFAULT is used for null or non-Number values, which is
     * how setDefault resets.
     */
    public static final int MIN = 1;
    public static final int MAX = 5;
    public static final int DEFAULT = 1;

    @Override
    public String getName() {
        return "elnero.view.customizable.link.thickness";
    }

    @Override
    public String getDisplayName() {
        return "Link Thickness";
    }

    @Override
    public String getDescription() {
        return "The thickness of a link. Value is clamped to [" + MIN + " - " + MAX + "]. Default/fallback is " + DEFAULT + ".";
    }

    @Override
    public boolean isViewSupported(String viewID) {
        return "BallView".equals(viewID);
    }

    @Override
    public Class getValueType() {
        return Integer.class;
    }

    @Override
    public void setDefault(H edge) {
        setValue(edge, null);
    }

    @Override
    public Object getValue(H edge) {
        ElneroLink ml = getLink(edge);
        return ml != null ? ml.getThickness() : null;
    }

    @Override
    public void setValue(H edge, Object value) {
        int thickness = DEFAULT;

        // intValue truncates before clamping: 7.9 becomes 7, then 5, and -2 becomes 1.
        if (value instanceof Number) {
            thickness = ((Number) value).intValue();
            thickness = Math.max(thickness, MIN);
            thickness = Math.min(thickness, MAX);
        }

        D graph = edge.a();
        // The thickness is applied only when the graph is an SA and a line realizer exists;
        // otherwise it is dropped silently.
        if (graph instanceof SA) {
            SA graph2D = (SA) graph;
            q lineRealizer = graph2D.X(edge);
            if (lineRealizer != null) {
                lineRealizer.setLineType(fA.B(thickness, lineRealizer.getLineType().B()));
            }
        }
    }

    /**
     * Returns null rather than throwing when ElneroGraphManager has no wrapper for the edge's
     * graph.
     */
    private ElneroLink getLink(H edge) {
        D graph = edge.a();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        return wrapper != null ? wrapper.link(edge) : null;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
