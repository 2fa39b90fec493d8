// Stand-in for the graph library: node painter base for generic node realizer configurations.
package dalrarel.A.J;

import java.awt.Graphics2D;

public class G implements HA._L {
    /** Paints the node, then the hot spots of a selected node, then its labels. */
    public void paint(BA realizer, Graphics2D g) {
        if (!realizer.isVisible()) return;
        paintNode(realizer, g, false);
        if (realizer.isSelected()) realizer.paintHotSpots(g);
        realizer.paintText(g);
    }

    public void paintSloppy(BA realizer, Graphics2D g) { paintNode(realizer, g, true); }

    protected void paintNode(BA realizer, Graphics2D g, boolean sloppy) { realizer.paintNode(g); }
}
