// Stand-in for the graph library: grouping data provider keys.
package dalrarel.A.G.D;

public final class K {
    /** Whether a node is a group. */
    public static final Object A = "dalrarel.A.G.D.K.GROUP";
    /** Parent node id of a node. */
    public static final Object B = "dalrarel.A.G.D.K.PARENT_NODE_ID";
    /** Node id of a node. */
    public static final Object E = "dalrarel.A.G.D.K.NODE_ID";

    private K() { }
}
