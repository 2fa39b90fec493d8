// Stand-in for the graph library: layout graph (a graph whose nodes and edges carry geometry).
package dalrarel.A.G;

import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.I.M;
import dalrarel.A.I.R;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RA extends dalrarel.A.A.D {
    private final Map<Y, s> nodeLayouts = new HashMap<>();
    private final Map<H, EdgeLayout> edgeLayouts = new HashMap<>();
    final Map<Y, m[]> nodeLabels = new HashMap<>();
    final Map<H, I[]> edgeLabels = new HashMap<>();

    private static class NodeLayout implements s {
        double x, y, w = 30, h = 30;
        public double getX() { return x; }
        public double getY() { return y; }
        public double getWidth() { return w; }
        public double getHeight() { return h; }
        public void setLocation(double nx, double ny) { x = nx; y = ny; }
        public void setSize(double nw, double nh) { w = nw; h = nh; }
    }

    private static class EdgeLayout implements P {
        final List<M> points = new ArrayList<>();
        M source = new M(0, 0), target = new M(0, 0);
        public void clearPoints() { points.clear(); }
    }

    public RA() { }

    /** Geometry of a node. */
    public s G(Y node) { return nodeLayouts.computeIfAbsent(node, k -> new NodeLayout()); }

    private EdgeLayout edge(H e) { return edgeLayouts.computeIfAbsent(e, k -> new EdgeLayout()); }

    /** Upper-left corner, width and height of a node. */
    public double U(Y node) { return G(node).getX(); }
    public double N(Y node) { return G(node).getY(); }
    public double Q(Y node) { return G(node).getWidth(); }
    public double X(Y node) { return G(node).getHeight(); }

    /** Moves a node's upper-left corner. */
    public void B(Y node, double x, double y) { G(node).setLocation(x, y); }

    /** Moves a node's center. */
    public void D(Y node, double cx, double cy) { s l = G(node); l.setLocation(cx - l.getWidth() / 2, cy - l.getHeight() / 2); }

    /** Center of a node. */
    public M P(Y node) { s l = G(node); return new M(l.getX() + l.getWidth() / 2, l.getY() + l.getHeight() / 2); }

    /** Label layouts. */
    public m[] V(Y node) { return nodeLabels.getOrDefault(node, new m[0]); }
    public I[] M(H edge) { return edgeLabels.getOrDefault(edge, new I[0]); }

    /** Absolute source and target points of an edge. */
    public M S(H e) { M c = P(e.X()), p = edge(e).source; return new M(c.A + p.A, c.D + p.D); }
    public M O(H e) { M c = P(e.V()), p = edge(e).target; return new M(c.A + p.A, c.D + p.D); }

    /** Source and target points relative to the node centers. */
    public void B(H e, M p) { edge(e).source = p; }
    public void D(H e, M p) { edge(e).target = p; }

    /** Path of an edge (source point, bends, target point). */
    public R T(H e) {
        List<M> pts = new ArrayList<>();
        pts.add(S(e)); pts.addAll(edge(e).points); pts.add(O(e));
        return new R(pts);
    }

    /** Sets the path of an edge; inner points become bends. */
    public void A(H e, R path) {
        EdgeLayout l = edge(e);
        l.points.clear();
        List<M> pts = path.points();
        for (int i = 1; i < pts.size() - 1; i++) l.points.add(pts.get(i));
    }

    /** Bounding box of the node boxes and edge paths. */
    public Rectangle ç() {
        Rectangle2D r = null;
        for (E c = ¤(); c.ok(); c.next()) { s l = G(c.B()); r = union(r, new Rectangle2D.Double(l.getX(), l.getY(), l.getWidth(), l.getHeight())); }
        for (dalrarel.A.A.Z c = É(); c.ok(); c.next()) for (M p : T(c.D()).points()) r = union(r, new Rectangle2D.Double(p.A, p.D, 0, 0));
        return r == null ? new Rectangle(0, 0, -1, -1) : r.getBounds();
    }

    private static Rectangle2D union(Rectangle2D r, Rectangle2D b) { if (r == null) return b; r.add(b); return r; }

    /** Edge layout of an edge. */
    public P J(H e) { return edge(e); }
    public P Q(H e) { return J(e); }

    /** Data provider by key. */
    public dalrarel.A.A.K B(Object key) { return G(key); }

    /** Registers a node map as data provider. */
    public void A(Object key, dalrarel.A.A.I map) { super.A(key, map); }

    /** Removes a data provider. */
    public void E(Object key) { removeDataProvider(key); }
}
