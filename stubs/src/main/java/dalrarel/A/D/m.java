// Stand-in for the graph library: graph copy factories.
package dalrarel.A.D;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import java.util.Map;

public class m {
    /** Creates the copy graph and copies single nodes and edges. */
    public interface _E {
        D createGraph();
        Y copyNode(D target, Y original);
        H copyEdge(D target, Y source, Y targetNode, H original);
        void preCopyGraphData(D source, D target);
        void postCopyGraphData(D source, D target, Map nodeMap, Map edgeMap);
    }

    /** Copy factory that delegates to another and then copies graph data (postCopyData). */
    public static abstract class _B implements _E {
        private final _E delegate;

        public _B(_E delegate) { this.delegate = delegate; }

        public D createGraph() { return delegate.createGraph(); }
        public Y copyNode(D target, Y original) { return delegate.copyNode(target, original); }
        public H copyEdge(D target, Y s, Y t, H original) { return delegate.copyEdge(target, s, t, original); }
        public void preCopyGraphData(D source, D target) { delegate.preCopyGraphData(source, target); }

        public void postCopyGraphData(D source, D target, Map nodeMap, Map edgeMap) {
            delegate.postCopyGraphData(source, target, nodeMap, edgeMap);
            postCopyData(source, target, nodeMap, edgeMap);
        }

        protected void postCopyData(D source, D target, Map nodeMap, Map edgeMap) { }
    }
}
