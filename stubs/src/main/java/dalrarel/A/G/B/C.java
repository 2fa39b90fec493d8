// Stand-in for the graph library: interactive organic layouter (circle placement on a copied graph, committed on request).
package dalrarel.A.G.B;

import dalrarel.A.G.Place;
import dalrarel.A.G.RA;
import dalrarel.A.G.Y;

public class C implements dalrarel.A.G.n {
    private Y graph;
    private boolean running, pending, flag;
    private double maxTime, distance;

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
        if (graph != null) { Place.circle(graph, distance > 0 ? distance : 60); pending = true; }
    }

    /** Commits a computed layout to the original graph; returns the largest move (0 when nothing changed). */
    public double A(double maxMove, double factor) {
        if (!pending || graph == null) return 0;
        pending = false;
        graph.commit();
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
