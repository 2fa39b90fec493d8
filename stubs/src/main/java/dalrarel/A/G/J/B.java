// Stand-in for the graph library: partial layouter (runs a core layouter; the node provider key marks the nodes to place).
package dalrarel.A.G.J;

import dalrarel.A.G.RA;

public class B implements dalrarel.A.G.n {
    /** Data provider key of the nodes to lay out. */
    public static final Object ਓ = "dalrarel.A.G.J.B.PARTIAL_NODES";
    /** Data provider key of the component assignment. */
    public static final Object ਝ = "dalrarel.A.G.J.B.COMPONENTS";
    private final dalrarel.A.G.n core;
    private byte componentAssignment, routing, placement;

    public B(dalrarel.A.G.n core) { this.core = core; }

    public void U(byte b) { componentAssignment = b; }
    public void S(byte b) { routing = b; }
    public void Q(byte b) { placement = b; }

    public boolean canLayout(RA graph) { return core == null || core.canLayout(graph); }

    /**
     * Places all nodes; the partial-node key is never read.
     */
    public void doLayout(RA graph) { if (core != null) core.doLayout(graph); }
}
