// Stand-in for the graph library: topological order.
package dalrarel.A.F;

import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class B {
    private B() { }

    /** The nodes in topological order (nodes on cycles come last). */
    public static X A(D graph) {
        Map<Y, Integer> indegree = new HashMap<>();
        ArrayDeque<Y> ready = new ArrayDeque<>();
        for (E c = graph.¤(); c.ok(); c.next()) {
            indegree.put(c.B(), c.B().O());
            if (c.B().O() == 0) ready.add(c.B());
        }
        X order = new X();
        while (!ready.isEmpty()) {
            Y n = ready.poll();
            order.add(n);
            for (Z c = n.G(); c.ok(); c.next())
                if (indegree.merge(c.D().V(), -1, Integer::sum) == 0) ready.add(c.D().V());
        }
        for (E c = graph.¤(); c.ok(); c.next()) if (!order.contains(c.B())) order.add(c.B());
        return order;
    }
}
