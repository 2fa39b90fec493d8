// Stand-in for the graph library: overview component (a small view of another view's graph, with that view's
// visible part framed).
package dalrarel.A.J;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

public class YA extends U {
    private final U main;
    private boolean fitting;

    public YA(U main) {
        super(main.getGraph2D());
        this.main = main;
        // the overview does not take the place of the graph's current view
        if (main.getGraph2D() != null) main.getGraph2D().A(main);
    }

    public void addNotify() { super.addNotify(); fitContent(); }
    public void removeNotify() { super.removeNotify(); }

    /** Fits the whole graph on each update (fitting updates the view once more). */
    public void updateView() {
        if (!fitting) {
            fitting = true;
            fitContent();
            fitting = false;
        }
        super.updateView();
    }

    public void paint(Graphics g) {
        super.paint(g);
        Rectangle2D r = main.getVisibleRect2D();
        int x = toViewCoordX(r.getX()), y = toViewCoordY(r.getY());
        g.setColor(getClientProperty("Overview.BorderColor") instanceof Color ? (Color) getClientProperty("Overview.BorderColor") : Color.gray);
        g.drawRect(x, y, toViewCoordX(r.getMaxX()) - x, toViewCoordY(r.getMaxY()) - y);
    }
}
