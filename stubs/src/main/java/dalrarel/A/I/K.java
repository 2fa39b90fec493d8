// Stand-in for the graph library: immutable rectangle (x, y, width, height).
package dalrarel.A.I;

public class K {
    /** x. */
    public final double ú;
    /** y. */
    public final double ü;
    /** width. */
    public final double ù;
    /** height. */
    public final double ø;

    public K() { this(0, 0, 0, 0); }

    public K(double x, double y, double w, double h) { ú = x; ü = y; ù = w; ø = h; }

    public double getX() { return ú; }
    public double getY() { return ü; }
    public double getWidth() { return ù; }
    public double getHeight() { return ø; }

    /** Width. */
    public double â() { return ù; }
    /** Height. */
    public double å() { return ø; }
    /** Upper-left corner. */
    public M ã() { return new M(ú, ü); }

    /** Whether the point lies inside. */
    public boolean B(double x, double y) { return x >= ú && y >= ü && x <= ú + ù && y <= ü + ø; }

    /** Whether the point lies inside. */
    public boolean A(double x, double y) { return B(x, y); }

    /** Bounding box (this rectangle). */
    public K A() { return this; }

    /** Whether two rectangles intersect. */
    public static boolean A(K a, K b) {
        return a.ú < b.ú + b.ù && b.ú < a.ú + a.ù && a.ü < b.ü + b.ø && b.ü < a.ü + a.ø;
    }

    public String toString() { return "[" + ú + ", " + ü + ", " + ù + ", " + ø + "]"; }
}
