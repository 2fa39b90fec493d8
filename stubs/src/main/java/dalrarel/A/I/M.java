// Stand-in for the graph library: immutable 2D point.
package dalrarel.A.I;

public class M {
    /** The origin. */
    public static final M B = new M(0, 0);

    /** x coordinate. */
    public final double A;
    /** y coordinate. */
    public final double D;

    public M() { this(0, 0); }

    public M(double x, double y) { A = x; D = y; }

    public double A() { return A; }
    public double D() { return D; }

    /** This point moved by (dx, dy). */
    public M A(double dx, double dy) { return new M(A + dx, D + dy); }

    public boolean equals(Object o) { return o instanceof M && ((M) o).A == A && ((M) o).D == D; }
    public int hashCode() { return Double.hashCode(A) * 31 + Double.hashCode(D); }
    public String toString() { return "(" + A + ", " + D + ")"; }
}
