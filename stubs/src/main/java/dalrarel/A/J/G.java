// Stand-in for the graph library: node painter base for generic node realizer configurations.
package dalrarel.A.J;

import java.awt.Graphics2D;

public class G implements HA._L {
    public void paint(BA realizer, Graphics2D g) { paintNode(realizer, g, false); }

    public void paintSloppy(BA realizer, Graphics2D g) { paintNode(realizer, g, true); }

    protected void paintNode(BA realizer, Graphics2D g, boolean sloppy) { realizer.paintNode(g); }
}
