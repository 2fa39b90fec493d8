// Stand-in for the graph library: organic layouter (the stand-in places nodes on a circle).
package dalrarel.A.G.B;

import dalrarel.A.G.Place;
import dalrarel.A.G.RA;

public class H implements dalrarel.A.G.n {
    private double edgeLength = 40, compactness, quality, a, d, h;
    private boolean onlyCore, b1, b2, b3, b4, b5, b6, b7;

    public H() { }

    public void enableOnlyCore() { onlyCore = true; }
    public void b(double v) { edgeLength = v; }
    public void e(double v) { edgeLength = v; }
    public void Z(double v) { compactness = v; }
    public void a(double v) { quality = v; }
    public void d(double v) { d = v; }
    public void h(double v) { h = v; }
    public void t(boolean v) { b1 = v; }
    public void n(boolean v) { b2 = v; }
    public void p(boolean v) { b3 = v; }
    public void q(boolean v) { b4 = v; }
    public void r(boolean v) { b5 = v; }
    public void s(boolean v) { b6 = v; }
    public void v(boolean v) { b7 = v; }

    public boolean canLayout(RA graph) { return true; }

    /**
     * Uses only edge length, capped at 200; other settings are ignored.
     */
    public void doLayout(RA graph) { Place.circle(graph, Math.min(edgeLength, 200)); }
}
