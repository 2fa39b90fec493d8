// Stand-in for the graph library: circular layouter.
package dalrarel.A.G.O;

import dalrarel.A.G.Place;
import dalrarel.A.G.RA;

public class F implements dalrarel.A.G.n {
    private final _B settings = new _B();

    /** Settings of the circle placement. */
    public static class _B {
        int minimalEdgeLength = 40;

        public void Ã(int length) { minimalEdgeLength = length; }
    }

    public F() { }

    public _B ӈ() { return settings; }

    public boolean canLayout(RA graph) { return true; }

    public void doLayout(RA graph) { Place.circle(graph, settings.minimalEdgeLength); }
}
