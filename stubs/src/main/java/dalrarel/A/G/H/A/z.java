// Stand-in for the graph library: incremental layout hints factory.
package dalrarel.A.G.H.A;

public class z {
    /** Hint that the node is to be laid out incrementally. */
    public Object B(dalrarel.A.A.Y node) { return "layoutIncrementally"; }
}
