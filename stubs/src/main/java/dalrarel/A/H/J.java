// Stand-in for the graph library: image output handler (paints the graph's current view into an image file).
package dalrarel.A.H;

import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.swing.JComponent;

public abstract class J extends G {
    /** A view for exporting the graph (sized to the whole graph). */
    public U C(SA graph) {
        U view = new U(graph);
        Rectangle r = view.getWorldRect();
        view.setSize(new Dimension(Math.max(1, r.width + 40), Math.max(1, r.height + 40)));
        view.doLayout();
        view.setViewPoint2D(r.x - 20, r.y - 20);
        return view;
    }

    /** Whether the image keeps an alpha channel. */
    protected boolean transparent() { return false; }

    public void A(SA graph, String path) throws IOException {
        U view = graph.ñ() instanceof U ? (U) graph.ñ() : C(graph);
        Dimension d = view.getSize();
        if (d.width <= 0 || d.height <= 0) { view = C(graph); d = view.getSize(); }
        view.doLayout();
        JComponent canvas = view.getCanvasComponent();
        canvas.setSize(d);
        canvas.doLayout();
        BufferedImage img = new BufferedImage(d.width, d.height, transparent() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        canvas.paint(g);
        g.dispose();
        write(img, new File(path));
    }

    protected abstract void write(BufferedImage image, File file) throws IOException;
}
