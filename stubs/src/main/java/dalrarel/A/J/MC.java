// Stand-in for the graph library: hit test result at a world point.
package dalrarel.A.J;

import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import java.util.ArrayList;
import java.util.List;

public class MC {
    final List<Y> nodes = new ArrayList<>();
    final List<H> edges = new ArrayList<>();
    final List<gB> nodeLabels = new ArrayList<>();
    final List<GA> edgeLabels = new ArrayList<>();

    /** Hit types for the hit info factory (bit mask). */
    public static final int NODES = 1, EDGES = 2, NODE_LABELS = 16, EDGE_LABELS = 32, ALL = 51;

    public MC(SA graph, double x, double y, int types, boolean firstOnly) {
        if (graph == null) return;
        List<Y> all = new ArrayList<>();
        for (dalrarel.A.A.E c = graph.¤(); c.ok(); c.next()) all.add(c.B());
        for (int i = all.size() - 1; i >= 0; i--) {
            BA r = graph.f(all.get(i));
            if ((types & NODE_LABELS) != 0)
                for (int k = 0; k < r.labelCount(); k++) if (r.getLabel(k).isVisible() && r.getLabel(k).contains(x, y)) nodeLabels.add(r.getLabel(k));
            if ((types & NODES) != 0 && r.contains(x, y)) nodes.add(all.get(i));
        }
        if ((types & (EDGES | EDGE_LABELS)) != 0)
            for (dalrarel.A.A.Z c = graph.u(); c.ok(); c.next()) {
                q r = graph.X(c.D());
                if ((types & EDGES) != 0 && r.contains(x, y)) edges.add(c.D());
                if ((types & EDGE_LABELS) != 0)
                    for (int k = 0; k < r.labelCount(); k++) if (r.getLabel(k).contains(x, y)) edgeLabels.add(r.getLabel(k));
            }
        if (firstOnly) {
            // a node label hit is also a hit of its node (edit modes look for the label under the hit node)
            if (!nodeLabels.isEmpty()) {
                Y owner = nodeLabels.get(0).getNode();
                nodes.clear(); edges.clear(); edgeLabels.clear();
                if (owner != null && (types & NODES) != 0) nodes.add(owner);
            }
            else if (!nodes.isEmpty()) { edges.clear(); edgeLabels.clear(); }
        }
    }

    /** First hit node. */
    public Y V() { return nodes.isEmpty() ? null : nodes.get(0); }
    /** First hit edge. */
    public H T() { return edges.isEmpty() ? null : edges.get(0); }
    /** First hit node label. */
    public gB Y() { return nodeLabels.isEmpty() ? null : nodeLabels.get(0); }
    /** Whether a node was hit. */
    public boolean B() { return !nodes.isEmpty(); }
    /** Whether an edge was hit. */
    public boolean X() { return !edges.isEmpty(); }
    /** Whether a node label was hit. */
    public boolean F() { return !nodeLabels.isEmpty(); }

    /** Cursor over all hits. */
    public dalrarel.A.A.G L() {
        final List<Object> all = new ArrayList<>(nodeLabels);
        all.addAll(nodes); all.addAll(edgeLabels); all.addAll(edges);
        return new dalrarel.A.A.G() {
            int pos;
            public boolean ok() { return pos < all.size(); }
            public void next() { pos++; }
            public Object current() { return ok() ? all.get(pos) : null; }
        };
    }
}
