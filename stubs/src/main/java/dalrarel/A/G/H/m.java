// Stand-in for the graph library: incremental hierarchic layouter (the stand-in places nodes in layers).
package dalrarel.A.G.H;

import dalrarel.A.G.Place;
import dalrarel.A.G.RA;

public class m implements dalrarel.A.G.n {
    /** Data provider key of the incremental hints. */
    public static final Object Զ = "dalrarel.A.G.H.m.INCREMENTAL_HINTS";
    private double firstSegment = 10, minDistance;
    private byte mode;

    public m() { }

    /** Minimal first segment length. */
    public void n(double d) { firstSegment = d; }

    /** Layout mode. */
    public void K(byte b) { mode = b; }

    /** Minimal node distance. */
    public void q(double d) { minDistance = d; }

    /** Hints factory. */
    public dalrarel.A.G.H.A.z ɗ() { return new dalrarel.A.G.H.A.z(); }

    public boolean canLayout(RA graph) { return true; }

    public void doLayout(RA graph) { Place.layers(graph, Math.max(40, firstSegment)); }
}
