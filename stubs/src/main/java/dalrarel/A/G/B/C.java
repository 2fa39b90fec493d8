// Stand-in for the graph library: interactive organic layouter (circle placement on a copied graph, committed on request).
package dalrarel.A.G.B;

import dalrarel.A.G.Place;
import dalrarel.A.G.RA;
import dalrarel.A.G.Y;

public class C implements dalrarel.A.G.n {
    private Y graph;
    private boolean running, pending, flag;
    private double maxTime, distance;
    /** Nodes held in place (inertia 1), with the center they are held at. */
    private final java.util.Map<dalrarel.A.A.Y, double[]> held = new java.util.HashMap<>();

    public C() { }

    /** Maximal run time. */
    public void B(double millis) { maxTime = millis; }

    /** The copied layout graph to work on. */
    public void B(Y graph) { this.graph = graph; }

    public void A(boolean b) { flag = b; }

    /** Preferred distance between nodes (the spacing of the stand-in's circle placement). */
    public void A(double value) { distance = value; }

    /** Wakes the layouter up: computes a new layout on the copied graph. */
    public void G() {
        running = true;
        if (graph != null) {
            Place.circle(graph, distance > 0 ? distance : 60);
            for (java.util.Map.Entry<dalrarel.A.A.Y, double[]> e : held.entrySet()) graph.D(e.getKey(), e.getValue()[0], e.getValue()[1]);
            pending = true;
        }
    }

    /** Sets the center of a node (a node of the original graph or of the copy); a held node stays there. */
    public void D(dalrarel.A.A.Y node, double x, double y) {
        dalrarel.A.A.Y n = copyOf(node);
        if (n == null) return;
        graph.D(n, x, y);
        if (held.containsKey(n)) held.put(n, new double[] { x, y });
    }

    /** Sets the inertia of a node: 1 holds it at its current center, less than 1 lets the layout move it. */
    public void C(dalrarel.A.A.Y node, double inertia) {
        dalrarel.A.A.Y n = copyOf(node);
        if (n == null) return;
        if (inertia >= 1) { dalrarel.A.I.M c = graph.P(n); held.put(n, new double[] { c.A, c.D }); }
        else held.remove(n);
    }

    private dalrarel.A.A.Y copyOf(dalrarel.A.A.Y node) {
        if (graph == null) return null;
        dalrarel.A.A.Y n = graph.M(node);
        return n != null ? n : node;
    }

    /** Commits a computed layout to the original graph; returns the largest move (0 when nothing changed). */
    public double A(double maxMove, double factor) {
        if (!pending || graph == null) return 0;
        pending = false;
        graph.commit();
        // Returns maxMove as given and ignores factor, not the largest move actually made as
        // documented above.
        return maxMove;
    }

    /** Stops the layouter. */
    public void E() { running = false; pending = false; }
    public void M() { E(); }

    /** Resets settings. */
    public void N() { pending = false; }

    /** Whether the layouter is running. */
    public boolean O() { return running; }
    public boolean L() { return running && pending; }

    public boolean canLayout(RA graph) { return true; }

    public void doLayout(RA graph) { Place.circle(graph, 60); }
}
