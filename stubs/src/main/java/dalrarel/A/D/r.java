// Stand-in for the graph library: graph copier.
package dalrarel.A.D;

import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import java.util.HashMap;
import java.util.Map;

public class r {
    private final m._E factory;

    public r(m._E factory) { this.factory = factory; }

    /** A copy of the graph made by the factory. */
    public D A(D source) {
        D target = factory.createGraph();
        factory.preCopyGraphData(source, target);
        Map<Y, Y> nodes = new HashMap<>();
        Map<H, H> edges = new HashMap<>();
        for (E c = source.¤(); c.ok(); c.next()) nodes.put(c.B(), factory.copyNode(target, c.B()));
        for (Z c = source.u(); c.ok(); c.next()) {
            H e = c.D();
            edges.put(e, factory.copyEdge(target, nodes.get(e.X()), nodes.get(e.V()), e));
        }
        factory.postCopyGraphData(source, target, nodes, edges);
        return target;
    }
}
