// Stand-in for the graph library: graph node.
package dalrarel.A.A;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Y {
    D graph;
    int index;
    final List<H> in = new ArrayList<>();
    final List<H> out = new ArrayList<>();

    protected Y(D graph) { this.graph = graph; }

    /** The graph the node belongs to (null once removed). */
    public D H() { return graph; }

    /** Incoming edges. */
    public Z M() { return new Z(in); }

    /** Outgoing edges. */
    public Z G() { return new Z(out); }

    /** All adjacent edges. */
    public Z I() {
        List<H> all = new ArrayList<>(in);
        for (H e : out) if (!all.contains(e)) all.add(e);
        return new Z(all);
    }

    /** Out-degree. */
    public int C() { return out.size(); }

    /** In-degree. */
    public int O() { return in.size(); }

    /** Degree. */
    public int N() { return in.size() + out.size(); }

    /** Index in the graph. */
    public int R() { return index; }

    /** First incoming edge, or null. */
    public H Q() { return in.isEmpty() ? null : in.get(0); }

    /** Predecessor nodes. */
    public E F() {
        Set<Y> preds = new LinkedHashSet<>();
        for (H e : in) preds.add(e.source);
        return new E(preds);
    }

    /** An edge from this node to the given node, or null. */
    public H C(Y target) {
        for (H e : out) if (e.target == target) return e;
        return null;
    }

    public String toString() { return "n" + index; }
}
