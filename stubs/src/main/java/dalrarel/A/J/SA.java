// Stand-in for the graph library: 2D graph (graph + realizers, selection, views, 2D listeners).
package dalrarel.A.J;

import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.A.__;
import dalrarel.A.I.K;
import dalrarel.A.I.M;
import dalrarel.A.I.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SA extends dalrarel.A.G.RA {
    private final Map<Y, BA> nodeRealizers = new HashMap<>();
    private final Map<H, q> edgeRealizers = new HashMap<>();
    private final List<U> views = new CopyOnWriteArrayList<>();
    private final List<__> graphListeners = new CopyOnWriteArrayList<>();
    private final List<tB> graph2DListeners = new CopyOnWriteArrayList<>();
    private final List<dalrarel.A.J.__> selectionListeners = new CopyOnWriteArrayList<>();
    private BA defaultNodeRealizer = new HA();
    private q defaultEdgeRealizer = new s();

    public SA() { }

    // ---- realizers

    /** The realizer of a node (created from the default realizer on first use). */
    public BA f(Y node) {
        BA r = nodeRealizers.get(node);
        if (r == null && node != null) {
            r = defaultNodeRealizer.createCopy();
            r.bind(this, node);
            nodeRealizers.put(node, r);
        }
        return r;
    }

    /** The realizer of an edge (created from the default realizer on first use). */
    public q X(H edge) {
        q r = edgeRealizers.get(edge);
        if (r == null && edge != null) {
            r = defaultEdgeRealizer.createCopy();
            r.bind(this, edge);
            edgeRealizers.put(edge, r);
        }
        return r;
    }

    public void setRealizer(Y node, BA realizer) { realizer.bind(this, node); nodeRealizers.put(node, realizer); }
    public void setRealizer(H edge, q realizer) { realizer.bind(this, edge); edgeRealizers.put(edge, realizer); }
    /** Sets the default node realizer. */
    public void B(BA realizer) { defaultNodeRealizer = realizer; }

    /** Sets the default edge realizer. */
    public void A(q realizer) { defaultEdgeRealizer = realizer; }

    /** The default node and edge realizers (new realizers are copies of these). */
    public BA getDefaultNodeRealizer() { return defaultNodeRealizer; }
    public q getDefaultEdgeRealizer() { return defaultEdgeRealizer; }

    // ---- geometry

    /** A node's realizer is its node layout. */
    public BA G(Y node) { return f(node); }

    /** An edge's realizer is its edge layout. */
    public q J(H edge) { return X(edge); }

    /** Center of a node. */
    public M R(Y node) { return P(node); }
    public double S(Y node) { return f(node).getCenterX(); }
    public double O(Y node) { return f(node).getCenterY(); }

    /** Sets the bounds of a node. */
    public void A(Y node, K bounds) { BA r = f(node); r.setLocation(bounds.ú, bounds.ü); r.setSize(bounds.ù, bounds.ø); }

    /** Moves a node's upper-left corner. */
    public void A(Y node, M location) { f(node).setLocation(location.A, location.D); }

    /** Bounds of a node. */
    public K M(Y node) { BA r = f(node); return new K(r.getX(), r.getY(), r.getWidth(), r.getHeight()); }

    /** Source and target points of an edge, relative to the node centers. */
    public M N(H edge) { return X(edge).sourcePoint; }
    public M U(H edge) { return X(edge).targetPoint; }

    /** Source and target points of an edge, absolute. */
    public M S(H edge) { M p = N(edge); return new M(S(edge.X()) + p.A, O(edge.X()) + p.D); }
    public M O(H edge) { M p = U(edge); return new M(S(edge.V()) + p.A, O(edge.V()) + p.D); }

    /** Whole path of an edge: source point, bends, target point (absolute). */
    public R T(H edge) {
        List<M> pts = new ArrayList<>();
        pts.add(S(edge));
        for (M b : X(edge).bends) pts.add(b);
        pts.add(O(edge));
        return new R(pts);
    }

    /** Sets the path of an edge: inner points become bends. */
    public void A(H edge, R path) {
        q r = X(edge);
        r.bends.clear();
        List<M> pts = path.points();
        for (int i = 1; i < pts.size() - 1; i++) r.bends.add(pts.get(i));
    }

    /** Sets the source and target points of an edge, relative to the node centers. */
    public void B(H edge, M point) { X(edge).sourcePoint = point; }
    public void D(H edge, M point) { X(edge).targetPoint = point; }

    /** Sets the source point of an edge, relative to the source node's center (a stored path's first point). */
    public void A(H edge, M point) { X(edge).sourcePoint = point; }

    /** Sets the target point of an edge, relative to the target node's center (a stored path's last point). */
    public void C(H edge, M point) { X(edge).targetPoint = point; }

    /** Sets the text of an edge's first label. */
    public void A(H edge, String text) { X(edge).setLabelText(text); }

    /** Sets the text of a node's first label. */
    public void A(Y node, String text) { f(node).setLabelText(text); }

    /** Text of an edge's first label. */
    public String Y(H edge) { q r = X(edge); return r.labelCount() > 0 ? r.getLabel().getText() : ""; }

    // ---- selection

    public void A(Y node, boolean selected) {
        BA r = f(node);
        if (r.isSelected() != selected) { r.selected = selected; fireSelection(node); }
    }

    public void B(H edge, boolean selected) {
        q r = X(edge);
        if (r.isSelected() != selected) { r.selected = selected; fireSelection(edge); }
    }
    public void A(H edge, boolean selected) { B(edge, selected); }

    public boolean g(Y node) { return f(node).isSelected(); }
    public boolean Z(H edge) { return X(edge).isSelected(); }

    /** Selected nodes. */
    public E Ĉ() {
        List<Y> sel = new ArrayList<>();
        for (E c = ¤(); c.ok(); c.next()) if (g(c.B())) sel.add(c.B());
        return new E(sel);
    }

    /** Selected edges. */
    public Z ā() {
        List<H> sel = new ArrayList<>();
        for (Z c = u(); c.ok(); c.next()) if (Z(c.D())) sel.add(c.D());
        return new Z(sel);
    }

    /** Selects or unselects all nodes. */
    public void D(boolean selected) { for (E c = ¤(); c.ok(); c.next()) A(c.B(), selected); }

    /** Unselects everything. */
    public void õ() { ý(); ö(); }

    /** Unselects all nodes. */
    public void ý() { D(false); }

    /** Unselects all edges. */
    public void ö() { for (Z c = u(); c.ok(); c.next()) B(c.D(), false); }

    /** All nodes as a list. */
    public X Í() { return new X(¤()); }

    /** Edge count. */
    public int Ã() { return y(); }

    /** First node, or null. */
    public Y Á() { E c = ¤(); return c.ok() ? c.B() : null; }

    public void A(dalrarel.A.J.__ l) { selectionListeners.add(l); }

    public void B(dalrarel.A.J.__ l) { selectionListeners.remove(l); }

    private void fireSelection(Object subject) {
        oA ev = new oA(this, subject);
        for (dalrarel.A.J.__ l : selectionListeners) l.onGraph2DSelectionEvent(ev);
    }

    /** Iterator over the selection listeners. */
    public Iterator ĉ() { return new ArrayList<>(selectionListeners).iterator(); }

    // ---- listeners and brackets

    public void A(__ listener) { super.A(listener); graphListeners.add(listener); }
    public void B(__ listener) { super.B(listener); graphListeners.remove(listener); }

    /** Iterator over the graph listeners. */
    public Iterator À() { return new ArrayList<>(graphListeners).iterator(); }

    /** Removes a 2D graph listener. */
    public void A(tB listener) { graph2DListeners.remove(listener); }

    /** Iterator over the 2D graph listeners. */
    public Iterator Ą() { return new ArrayList<>(graph2DListeners).iterator(); }

    /** Opens an event bracket. */
    public void Ì() { ã(); }

    /** Closes an event bracket. */
    public void £() { Ð(); }
    public void ÿ() { Ð(); }

    /** Data provider keys. */
    public Object[] q() { return Å(); }

    /** Releases the graph's views. */
    public void t() { views.clear(); }

    // ---- views

    /** Registers a view and makes it the current one. */
    public void A(U view) { views.remove(view); views.add(0, view); }
    public void C($B view) { views.remove(view); }

    /** The current view. */
    public $B ñ() { return views.isEmpty() ? null : views.get(0); }

    /** Repaints all views. */
    public void ć() { for (U v : views) v.updateView(); }
    public void updateViews() { ć(); }

    List<U> views() { return views; }

    /** Drops the realizers of removed nodes and edges once the removal is announced. */
    protected void fire(int type, Object data) {
        super.fire(type, data);
        if (type == 3) nodeRealizers.remove(data);
        else if (type == 5) edgeRealizers.remove(data);
    }
}
