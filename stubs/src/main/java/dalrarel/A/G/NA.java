// Stand-in for the graph library: buffered layouter (lays out a copy of a 2D graph, then writes the result back).
package dalrarel.A.G;

import dalrarel.A.J.SA;

public class NA implements n {
    private final n core;

    public NA(n core) { this.core = core; }

    public boolean canLayout(RA graph) { return true; }

    /** Lays out a copy of a 2D graph and writes the result back; other graphs are laid out directly. */
    public void doLayout(RA graph) {
        if (!(graph instanceof SA)) { if (core.canLayout(graph)) core.doLayout(graph); return; }
        Y copy = new Y((SA) graph);
        if (core.canLayout(copy)) core.doLayout(copy);
        copy.commit();
        ((SA) graph).ć();
    }
}
