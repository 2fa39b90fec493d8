// Stand-in for the graph library: cursor over points.
package dalrarel.A.I;

import java.util.List;

public class T {
    private final List<M> points;
    private int pos;

    T(List<M> points) { this.points = points; }

    public boolean ok() { return pos < points.size(); }
    public void next() { pos++; }
    public int size() { return points.size(); }

    /** The point at the cursor. */
    public M R() { return ok() ? points.get(pos) : null; }
}
