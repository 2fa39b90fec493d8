// Stand-in for the graph library: neighbourhood of nodes.
package dalrarel.A.F;

import dalrarel.A.A.D;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import java.util.HashSet;
import java.util.Set;

public class C {
    private C() { }

    /** The nodes within the given (undirected) distance of the start nodes, start nodes included. */
    public static X A(D graph, X start, int distance) {
        X result = new X();
        Set<Y> seen = new HashSet<>(start);
        result.addAll(start);
        X frontier = new X();
        frontier.addAll(start);
        for (int d = 0; d < distance; d++) {
            X next = new X();
            for (Y n : frontier)
                for (Z c = n.I(); c.ok(); c.next()) {
                    Y o = c.D().X() == n ? c.D().V() : c.D().X();
                    if (seen.add(o)) { next.add(o); result.add(o); }
                }
            frontier = next;
        }
        return result;
    }
}
