/*
 * Moves a whole graph so the top-left corner of its bounding rectangle sits at the coordinates
 * given to the constructor. doLayout first lets an optional core layouter, set through
 * setCoreLayouter, arrange the graph. It then measures the bounds, derives one offset and applies
 * it to every node and to the inner bend points of every edge.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import java.awt.Rectangle;

import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.G.RA;
import dalrarel.A.G.n;
import dalrarel.A.I.M;
import dalrarel.A.I.R;
import dalrarel.A.I.T;

/**
 * Aligns the corner of the graph to the given coordinates, after running the
 * optional core layouter.
 */
public class CornerAlignGraphLayouter implements n {

    private n _coreLayouter;
    private double _x;
    private double _y;

    public CornerAlignGraphLayouter(double x, double y) {
        _x = x;
        _y = y;
    }

    @Override
    public boolean canLayout(RA graph) {
        // Always true: a core layouter that cannot handle the graph is simply skipped, and the
        // shift alone still runs.
        return true;
    }

    @Override
    public void doLayout(RA graph) {
        if(_coreLayouter != null && _coreLayouter.canLayout(graph)) {
            _coreLayouter.doLayout(graph);
        }

        Rectangle bounds = graph.ç();
        // Example: bounds starting at (30, 40) with a target of (0, 0) give dx = -30 and dy = -40.
        double dx = _x - bounds.getX();
        double dy = _y - bounds.getY();

        adjustNodeLocations(graph, dx, dy);
        adjustBendLocations(graph, dx, dy);
    }


    private void adjustNodeLocations(RA graph, double dx, double dy) {
        for(E iter = graph.Ñ(); iter.ok(); iter.next()) {
            Y node = iter.node();
            graph.B(node, graph.U(node) + dx, graph.N(node) + dy);
        }
    }

    private void adjustBendLocations(RA graph, double dx, double dy) {
        for(Z iter = graph.É(); iter.ok(); iter.next()) {
            H edge = iter.edge();
            R path = graph.T(edge);

            int idx = 0;
            T e = path.K();
            M[] points = new M[path.J()];

            // only the inner points are shifted; the end points stay as they are
            while(e.ok()) {
                M point = e.R();

                if(idx == 0 || idx == path.J() - 1) {
                    points[idx] = point;
                } else {
                    points[idx] = point.A(dx, dy);
                }
                idx++;
                e.next();
            }
            graph.A(edge, new R(points));
        }
    }



    /**
     * Null, the initial value, disables the core layout step.
     */
    public void setCoreLayouter(n coreLayouter) {
        _coreLayouter = coreLayouter;
    }
}
