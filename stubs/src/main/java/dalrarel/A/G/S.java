// Stand-in for the graph library: a computed graph layout (label layouts per node and edge).
package dalrarel.A.G;

public class S {
    final Y graph;

    S(Y graph) { this.graph = graph; }

    /** Label layouts of a node. */
    public m[] I(dalrarel.A.A.Y node) { return graph.V(node); }

    /** Label layouts of an edge. */
    public I[] H(dalrarel.A.A.H edge) { return graph.M(edge); }

    /** Writes the layout back to the original graph. */
    public void commit() { graph.commit(); }
}
