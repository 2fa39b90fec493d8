// Stand-in for the graph library: view animation factory.
package dalrarel.A.J;

import dalrarel.A.C.B;
import dalrarel.A.I.M;

public class n {
    private final U view;

    public n(U view) { this.view = view; }

    /** Animates the view's zoom and center to the given values. */
    public B A(final double zoom, final M center, final long duration) {
        return new B() {
            double z0, x0, y0;
            public void initAnimation() { z0 = view.getZoom(); x0 = view.getCenter().getX(); y0 = view.getCenter().getY(); }
            public void calcFrame(double t) {
                view.setZoom(z0 + (zoom - z0) * t);
                view.setCenter(x0 + (center.A - x0) * t, y0 + (center.D - y0) * t);
            }
            public void disposeAnimation() { }
            public long preferredDuration() { return duration; }
        };
    }
}
