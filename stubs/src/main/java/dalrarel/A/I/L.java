// Stand-in for the graph library: rectangle (label text box).
package dalrarel.A.I;

public class L extends K {
    public L(double x, double y, double w, double h) { super(x, y, w, h); }
}
