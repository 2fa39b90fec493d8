// Stand-in for the graph library: group layout model (key of the per-node layouter map).
package dalrarel.A.G;

public class t {
    /** Data provider key of the per-group layouters. */
    public static final Object Ⴏ = "dalrarel.A.G.t.LAYOUTER";

    public t() { }
}
