// Stand-in for the graph library: GraphML write context.
package dalrarel.A.H.B.A;

public class D {
    private final H writer;
    private final dalrarel.A.A.D graph;
    Object current;

    public D(H writer, dalrarel.A.A.D graph) { this.writer = writer; this.graph = graph; }

    /** The XML writer. */
    public H G() { return writer; }

    /** The graph being written. */
    public dalrarel.A.A.D I() { return graph; }

    /** The node or edge being written. */
    public Object getCurrent() { return current; }
}
