// Stand-in for the graph library: cycle breaking (marks edges whose removal leaves the graph acyclic).
package dalrarel.A.F;

import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.K;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import java.util.HashMap;
import java.util.Map;

public class I {
    private I() { }

    /** Marks (setBool true) the back edges of a depth-first search; the costs are not used by the stand-in. */
    public static void A(D graph, dalrarel.A.A.J marked, K costs) {
        Map<Y, Integer> state = new HashMap<>();
        for (E c = graph.¤(); c.ok(); c.next()) visit(c.B(), state, marked);
    }

    private static void visit(Y n, Map<Y, Integer> state, dalrarel.A.A.J marked) {
        if (state.containsKey(n)) return;
        state.put(n, 1);
        for (Z c = n.G(); c.ok(); c.next()) {
            Y t = c.D().V();
            Integer s = state.get(t);
            if (s == null) visit(t, state, marked);
            else if (s == 1) marked.setBool(c.D(), true);
        }
        state.put(n, 2);
    }
}
