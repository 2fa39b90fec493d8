// Stand-in for the graph library: geometry conversions.
package dalrarel.A.D;

import java.awt.geom.Point2D;

public class n {
    /** The library point of an AWT point. */
    public static dalrarel.A.I.M B(Point2D p) { return new dalrarel.A.I.M(p.getX(), p.getY()); }
}
