// Stand-in for the graph library: point path (edge polyline, source point first, target point last).
package dalrarel.A.I;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class R {
    private final List<M> points;

    public R(List<M> points) { this.points = new ArrayList<>(points); }

    public R(M[] points) { this(java.util.Arrays.asList(points)); }

    /** Iterator over the points. */
    public Iterator<M> E() { return points.iterator(); }

    /** Point count. */
    public int J() { return points.size(); }

    /** First point. */
    public M L() { return points.isEmpty() ? null : points.get(0); }

    /** Last point. */
    public M I() { return points.isEmpty() ? null : points.get(points.size() - 1); }

    /** Cursor over the points. */
    public T K() { return new T(points); }

    public List<M> points() { return points; }
}
