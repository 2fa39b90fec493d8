// Stand-in for the graph library: layouter.
package dalrarel.A.G;

public interface n {
    /** Data provider key of the node ids. */
    Object NODE_ID_DPKEY = "dalrarel.A.G.n.NODE_ID_DPKEY";

    boolean canLayout(RA graph);
    void doLayout(RA graph);
}
