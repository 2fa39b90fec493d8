// Stand-in for the graph library: mouse-wheel zoom listener for views.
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
                U v = (U) c;
                v.setZoom(v.getZoom() * (e.getWheelRotation() < 0 ? 1.1 : 1 / 1.1));
                return;
            }
    }
}
