// Stand-in for the graph library: 2D graph copy factory (copies nodes and edges with their realizers).
package dalrarel.A.J;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import java.util.Map;

public class y implements dalrarel.A.D.m._E {
    private SA source;

    public D createGraph() { return new SA(); }

    public void preCopyGraphData(D src, D target) { source = src instanceof SA ? (SA) src : null; }

    public Y copyNode(D target, Y original) {
        Y n = target.Ë();
        if (source != null && target instanceof SA) ((SA) target).setRealizer(n, copyRealizer(source.f(original)));
        return n;
    }

    public H copyEdge(D target, Y s, Y t, H original) {
        H e = target.A(s, t);
        if (source != null && target instanceof SA) ((SA) target).setRealizer(e, copyRealizer(source.X(original)));
        return e;
    }

    public void postCopyGraphData(D src, D target, Map nodeMap, Map edgeMap) { }

    /** The realizer a copied node gets: a copy of the original's. */
    protected BA copyRealizer(BA original) { return original.createCopy(); }

    /** The realizer a copied edge gets: a copy of the original's. */
    protected q copyRealizer(q original) { return original.createCopy(); }
}
