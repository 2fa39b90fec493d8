// Stand-in for the graph library: node painter that paints a cell renderer component in the node bounds.
package dalrarel.A.J;

import dalrarel.A.A.K;
import java.awt.Graphics2D;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;

public class V implements HA._L, HA._S {
    private final qA renderer;
    private final K values;
    private final CellRendererPane pane = new CellRendererPane();

    public V(qA renderer, K values) { this.renderer = renderer; this.values = values; }

    public void paint(BA r, Graphics2D g) {
        U view = r.graph == null || r.graph.views().isEmpty() ? null : r.graph.views().get(0);
        JComponent c = renderer.getNodeCellRendererComponent(view, r, values == null ? null : values.get(r.getNode()), r.isSelected());
        if (c == null) { r.paintNode(g); return; }
        pane.paintComponent(g, c, null, (int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight(), true);
        if (r.isSelected()) paintHotSpots(r, g);
    }

    public void paintSloppy(BA r, Graphics2D g) { r.paintSloppy(g); }

    public void paintHotSpots(BA r, Graphics2D g) { }
}
