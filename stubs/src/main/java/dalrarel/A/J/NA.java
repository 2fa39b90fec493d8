// Stand-in for the graph library: background renderer of a view.
package dalrarel.A.J;

import java.awt.Graphics2D;

public interface NA {
    void paint(Graphics2D g, int x, int y, int w, int h);
}
