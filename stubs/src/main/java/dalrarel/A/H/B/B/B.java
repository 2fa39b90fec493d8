// Stand-in for the graph library: GraphML parse context.
package dalrarel.A.H.B.B;

public class B {
    private final dalrarel.A.A.D graph;

    public B(dalrarel.A.A.D graph) { this.graph = graph; }

    /** The graph being read. */
    public dalrarel.A.A.D C() { return graph; }
}
