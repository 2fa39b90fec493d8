// Stand-in for the graph library: graph edge.
package dalrarel.A.A;

public class H {
    D graph;
    Y source;
    Y target;
    int index;

    protected H(D graph, Y source, Y target) {
        this.graph = graph;
        this.source = source;
        this.target = target;
    }

    /** Source node. */
    public Y X() { return source; }

    /** Target node. */
    public Y V() { return target; }

    /** The graph the edge belongs to (null once removed). */
    public D a() { return graph; }

    public String toString() { return "e" + index + "(" + source + "->" + target + ")"; }
}
