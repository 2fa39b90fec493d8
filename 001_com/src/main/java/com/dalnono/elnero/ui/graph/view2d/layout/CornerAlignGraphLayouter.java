package com.dalnono.elnero.ui.graph.view2d.layout;

import java.awt.Rectangle;

import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.G.NA;
import dalrarel.A.G.l;
import dalrarel.A.J.M;
import dalrarel.A.J.W;

/**
 * Aligns the corner of the graph to the given coordinates, after running the
 * optional core layouter.
 */
public class CornerAlignGraphLayouter implements l {

    private l _coreLayouter;
    private double _x;
    private double _y;

    public CornerAlignGraphLayouter(double x, double y) {
        _x = x;
        _y = y;
    }

    @Override
    public boolean canLayout(NA graph) {
        return true;
    }

    @Override
    public void doLayout(NA graph) {
        // The core layouter runs first, so the corner shift uses the bounds it produced.
        if(_coreLayouter != null && _coreLayouter.canLayout(graph)) {
            _coreLayouter.doLayout(graph);
        }

        Rectangle bounds = graph.ç();
        // The shift moves the top-left of the bounds to (_x, _y). Example: bounds at (30, 50) with
        // target (0, 0) gives dx -30 and dy -50.
        double dx = _x - bounds.getX();
        double dy = _y - bounds.getY();

        adjustNodeLocations(graph, dx, dy);
        adjustBendLocations(graph, dx, dy);
    }


    private void adjustNodeLocations(NA graph, double dx, double dy) {
        for(E iter = graph.Ñ(); iter.ok(); iter.next()) {
            Y node = iter.node();
            graph.B(node, graph.U(node) + dx, graph.N(node) + dy);
        }
    }

    private void adjustBendLocations(NA graph, double dx, double dy) {
        for(Z iter = graph.É(); iter.ok(); iter.next()) {
            H edge = iter.edge();
            W path = graph.T(edge);

            int idx = 0;
            dalrarel.A.J.Y e = path.J();
            M[] points = new M[path.I()];

            // only the inner points are shifted; the end points stay as they are
            while(e.ok()) {
                M point = e.N();

                // The first and last path points are left unchanged, while all the points between
                // them are shifted by dx and dy.
                if(idx == 0 || idx == path.I() - 1) {
                    points[idx] = point;
                } else {
                    points[idx] = point.A(dx, dy);
                }
                idx++;
                e.next();
            }
            graph.A(edge, new W(points));
        }
    }



    public void setCoreLayouter(l coreLayouter) {
        _coreLayouter = coreLayouter;
    }
}
