// Stand-in for the graph library: mouse-wheel zoom listener for views (zooms about the cursor, or the view centre).
package dalrarel.A.J;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class HC implements MouseWheelListener {
    private static final HC INSTANCE = new HC();
    private boolean centerZooming;

    public HC() { }

    public static HC getInstance() { return INSTANCE; }

    public void setCenterZooming(boolean b) { centerZooming = b; }

    public void mouseWheelMoved(MouseWheelEvent e) {
        for (Component c = e.getComponent(); c != null; c = c.getParent())
            if (c instanceof U) {
                // the world point under the cursor (or the view centre) stays where it is
                U v = (U) c;
                java.awt.Point p = javax.swing.SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), v.getCanvasComponent());
                if (centerZooming) p = new java.awt.Point(v.getCanvasComponent().getWidth() / 2, v.getCanvasComponent().getHeight() / 2);
                double wx = v.toWorldCoordX(p.x), wy = v.toWorldCoordY(p.y);
                v.setZoom(v.getZoom() * (e.getWheelRotation() < 0 ? 1.1 : 1 / 1.1));
                v.setViewPoint2D(wx - p.x / v.getZoom(), wy - p.y / v.getZoom());
                return;
            }
    }
}
