// Stand-in for the graph library: single shortest path (breadth-first, unweighted).
package dalrarel.A.F;

import dalrarel.A.A.D;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class H {
    private H() { }

    /** Edges of a shortest path from one node to another (empty when there is none). */
    public static dalrarel.A.A.A A(D graph, Y from, Y to, boolean directed) {
        Map<Y, dalrarel.A.A.H> via = new HashMap<>();
        ArrayDeque<Y> queue = new ArrayDeque<>();
        via.put(from, null);
        queue.add(from);
        while (!queue.isEmpty() && !via.containsKey(to)) {
            Y n = queue.poll();
            for (Z c = directed ? n.G() : n.I(); c.ok(); c.next()) {
                Y o = c.D().X() == n ? c.D().V() : c.D().X();
                if (!via.containsKey(o)) { via.put(o, c.D()); queue.add(o); }
            }
        }
        dalrarel.A.A.A path = new dalrarel.A.A.A();
        if (!via.containsKey(to) || from == to) return path;
        for (Y n = to; n != from;) {
            dalrarel.A.A.H e = via.get(n);
            path.add(0, e);
            n = e.X() == n ? e.V() : e.X();
        }
        return path;
    }
}
