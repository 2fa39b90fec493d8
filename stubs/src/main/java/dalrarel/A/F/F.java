// Stand-in for the graph library: shortest paths (breadth-first, unweighted).
package dalrarel.A.F;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.K;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class F {
    private F() { }

    /** Marks (setBool true) every edge that lies on a shortest path between the two nodes. */
    public static void A(D graph, Y from, Y to, boolean directed, dalrarel.A.A.J edgesOut) {
        Map<Y, Integer> d1 = bfs(from, directed, false, Integer.MAX_VALUE), d2 = bfs(to, directed, true, Integer.MAX_VALUE);
        Integer d = d1.get(to);
        if (d == null) return;
        for (Z c = graph.u(); c.ok(); c.next()) if (onPath(c.D(), d1, d2, d, directed)) edgesOut.setBool(c.D(), true);
    }

    /** Adds the edges and inner nodes of shortest paths (up to maxLength) from a node to the nodes the provider marks. */
    public static void A(D graph, Y from, K targets, boolean directed, int maxLength, dalrarel.A.A.A edgesOut, dalrarel.A.A.X nodesOut) {
        Map<Y, Integer> d1 = bfs(from, directed, false, maxLength);
        for (Y t : d1.keySet()) {
            if (t == from || !targets.getBool(t)) continue;
            Map<Y, Integer> d2 = bfs(t, directed, true, maxLength);
            int d = d1.get(t);
            for (Z c = graph.u(); c.ok(); c.next()) {
                H e = c.D();
                if (!onPath(e, d1, d2, d, directed)) continue;
                if (!edgesOut.contains(e)) edgesOut.add(e);
                for (Y n : new Y[] {e.X(), e.V()})
                    if (n != from && !targets.getBool(n) && !nodesOut.contains(n)) nodesOut.add(n);
            }
        }
    }

    private static boolean onPath(H e, Map<Y, Integer> d1, Map<Y, Integer> d2, int d, boolean directed) {
        return hit(d1.get(e.X()), d2.get(e.V()), d) || (!directed && hit(d1.get(e.V()), d2.get(e.X()), d));
    }

    private static boolean hit(Integer a, Integer b, int d) { return a != null && b != null && a + 1 + b == d; }

    private static Map<Y, Integer> bfs(Y start, boolean directed, boolean reverse, int maxDepth) {
        Map<Y, Integer> dist = new HashMap<>();
        ArrayDeque<Y> queue = new ArrayDeque<>();
        dist.put(start, 0);
        queue.add(start);
        while (!queue.isEmpty()) {
            Y n = queue.poll();
            int dn = dist.get(n);
            if (dn >= maxDepth) continue;
            Z edges = !directed ? n.I() : reverse ? n.M() : n.G();
            for (; edges.ok(); edges.next()) {
                H e = edges.D();
                Y o = e.X() == n ? e.V() : e.X();
                if (!dist.containsKey(o)) { dist.put(o, dn + 1); queue.add(o); }
            }
        }
        return dist;
    }
}
