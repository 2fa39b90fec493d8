// Stand-in for the graph library: create-edge mode (drag from a node to another node).
package dalrarel.A.J;

import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import java.awt.geom.Line2D;

public class CC extends mB {
    private Y source;
    private boolean selfloops, bends;

    public CC() { }

    public void allowSelfloopCreation(boolean b) { selfloops = b; }
    public void allowBendCreation(boolean b) { bends = b; }

    public void mousePressedLeft(double x, double y) {
        Y n = getHitInfo(x, y).V();
        source = n != null && acceptSourceNode(n, x, y) ? n : null;
    }

    public void mouseDraggedLeft(double x, double y) {
        if (source == null && lastPressEvent != null) mousePressedLeft(translateX(lastPressEvent.getX()), translateY(lastPressEvent.getY()));
        if (source == null) return;
        // the edge being drawn: a line from the source node to the mouse
        BA r = getGraph2D().f(source);
        view.edgeSketch = new Line2D.Double(r.getCenterX(), r.getCenterY(), x, y);
        view.updateView();
    }

    public void mouseReleasedLeft(double x, double y) {
        view.edgeSketch = null;
        view.updateView();
        try {
            Y target = getHitInfo(x, y).V();
            if (source != null && target != null && (selfloops || target != source) && acceptTargetNode(target, x, y)) {
                SA g = getGraph2D();
                createEdge(g, source, target, null);
                g.ć();
            }
        } finally {
            source = null;
            reactivateParent();
        }
    }

    protected boolean acceptSourceNode(Y node, double x, double y) { return true; }

    protected boolean acceptTargetNode(Y node, double x, double y) { return true; }

    protected H createEdge(SA graph, Y from, Y to, q realizer) {
        H e = graph.A(from, to);
        if (realizer != null) graph.setRealizer(e, realizer.createCopy());
        return e;
    }
}
