// Stand-in for the graph library: edge bend.
package dalrarel.A.J;

public class LB {
    private final double x, y;

    public LB(double x, double y) { this.x = x; this.y = y; }

    public double getX() { return x; }
    public double getY() { return y; }
}
