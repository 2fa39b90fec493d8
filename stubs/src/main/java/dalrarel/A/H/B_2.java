// Stand-in for the graph library: viewport configurator for image export (what to clip, how to size).
package dalrarel.A.H;

import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import java.awt.Dimension;
import java.awt.Rectangle;

public class B_2 {
    /** Clip to the whole graph. */
    public static final byte C = 0;
    /** Clip to the view's visible area. */
    public static final byte M = 1;
    /** Size the image by the given width. */
    public static final byte G = 2;

    private SA graph;
    private U clipView;
    private byte clipType, sizePolicy;
    private int width;

    public B_2() { }

    /** The graph whose bounds are clipped. */
    public void A(SA graph) { this.graph = graph; }

    /** The view whose visible area is clipped. */
    public void B(U view) { this.clipView = view; }

    public void B(byte clip) { clipType = clip; }
    public void A(byte policy) { sizePolicy = policy; }
    public void C(int width) { this.width = width; }

    /** Sizes and zooms the view so the clip fills an image of the width. */
    public void A(U view) {
        double x, y, w, h;
        if (clipType == M && clipView != null) {
            java.awt.geom.Rectangle2D r = clipView.getVisibleRect2D();
            x = r.getX(); y = r.getY(); w = r.getWidth(); h = r.getHeight();
        } else {
            Rectangle r = view.getWorldRect();
            x = r.x - 20; y = r.y - 20; w = r.width + 40; h = r.height + 40;
        }
        w = Math.max(w, 1); h = Math.max(h, 1);
        int iw = width > 0 ? width : (int) w;
        double zoom = iw / w;
        Dimension d = new Dimension(iw, Math.max(1, (int) Math.round(h * zoom)));
        view.setSize(d);
        view.setPreferredSize(d);
        view.doLayout();
        view.setZoom(zoom);
        view.setViewPoint2D(x, y);
    }
}
