// Stand-in for the graph library: graph hierarchy manager (the stand-in has no nested graphs: a hierarchy is one graph).
package dalrarel.A.I;

import dalrarel.A.A.D;

public class H {
    private final D root;

    private H(D root) { this.root = root; }

    /** The hierarchy the graph belongs to, or null for no graph. */
    public static H F(D graph) { return graph == null ? null : new H(graph); }

    /** Whether the graph is part of this hierarchy. */
    public boolean L(D graph) { return graph == root; }
}
