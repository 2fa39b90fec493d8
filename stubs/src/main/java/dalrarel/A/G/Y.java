// Stand-in for the graph library: copied layout graph of a 2D graph (geometry copied in, written back by commit).
package dalrarel.A.G;

import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import java.util.HashMap;
import java.util.Map;

public class Y extends RA {
    private final SA original;
    private final Map<dalrarel.A.A.Y, dalrarel.A.A.Y> toCopy = new HashMap<>(), toOriginal = new HashMap<>();
    private final Map<H, H> edgeToOriginal = new HashMap<>();

    public Y(SA graph) {
        original = graph;
        for (E c = graph.¤(); c.ok(); c.next()) {
            dalrarel.A.A.Y o = c.B(), n = Ë();
            toCopy.put(o, n); toOriginal.put(n, o);
            BA r = graph.f(o);
            s l = G(n); l.setLocation(r.getX(), r.getY()); l.setSize(r.getWidth(), r.getHeight());
            m[] labels = new m[r.labelCount()];
            for (int i = 0; i < labels.length; i++) {
                dalrarel.A.I.K box = r.getLabel(i).getBox();
                labels[i] = new m();
                labels[i].x = box.ú; labels[i].y = box.ü; labels[i].w = box.ù; labels[i].h = box.ø;
                labels[i].modelParameter = r.getLabel(i).getModelParameter();
            }
            nodeLabels.put(n, labels);
        }
        for (dalrarel.A.A.Z c = graph.u(); c.ok(); c.next()) {
            H o = c.D();
            H n = A(toCopy.get(o.X()), toCopy.get(o.V()));
            edgeToOriginal.put(n, o);
            dalrarel.A.J.q r = graph.X(o);
            I[] labels = new I[r.labelCount()];
            for (int i = 0; i < labels.length; i++) {
                dalrarel.A.I.K box = r.getLabel(i).getBox();
                labels[i] = new I();
                labels[i].x = box.ú; labels[i].y = box.ü; labels[i].w = box.ù; labels[i].h = box.ø;
                labels[i].modelParameter = r.getLabel(i).getModelParameter();
            }
            edgeLabels.put(n, labels);
        }
        for (Object key : graph.Å()) A(key, graph.G(key));
    }

    /** The original graph. */
    public dalrarel.A.A.B Ø() { return original; }

    /** Original node of a copied node. */
    public Object Y(dalrarel.A.A.Y copy) { return toOriginal.get(copy); }

    /** Copied node of an original node. */
    public dalrarel.A.A.Y M(dalrarel.A.A.Y orig) { return toCopy.get(orig); }

    /** Original edge of a copied edge. */
    public H V(H copy) { return edgeToOriginal.get(copy); }

    /** The computed layout. */
    public S layout() { return new S(this); }

    /** Data provider keys. */
    public Object[] q() { return Å(); }

    /** Releases the copy (removes its nodes and the mappings). */
    public void t() {
        È();
        toCopy.clear(); toOriginal.clear(); edgeToOriginal.clear();
    }

    /** Writes the node positions and edge bends back to the original graph. */
    public void commit() {
        for (Map.Entry<dalrarel.A.A.Y, dalrarel.A.A.Y> e : toOriginal.entrySet()) {
            s l = G(e.getKey());
            original.f(e.getValue()).setLocation(l.getX(), l.getY());
        }
        for (Map.Entry<H, H> e : edgeToOriginal.entrySet()) original.A(e.getValue(), T(e.getKey()));
    }
}
