// Stand-in for the graph library: selection-box mode (drag a rectangle to select).
package dalrarel.A.J;

import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class VB extends mB {
    private double startX, startY;
    private boolean started;

    public VB() { }

    public void mousePressedLeft(double x, double y) { startX = x; startY = y; started = true; }

    public void mouseDraggedLeft(double x, double y) { if (!started) mousePressedLeft(x, y); }

    public void mouseReleasedLeft(double x, double y) {
        Rectangle r = new Rectangle((int) Math.min(startX, x), (int) Math.min(startY, y),
                (int) Math.abs(x - startX), (int) Math.abs(y - startY));
        boolean add = lastReleaseEvent != null && lastReleaseEvent.isShiftDown();
        started = false;
        selectionBoxAction(r, add);
        reactivateParent();
    }

    protected boolean belongsToSelection(Y node, Rectangle2D rect) {
        BA r = getGraph2D().f(node);
        return rect.contains(r.getCenterX(), r.getCenterY());
    }

    protected boolean belongsToSelection(H edge, Rectangle2D rect) { return false; }

    protected boolean belongsToSelection(LB bend, Rectangle2D rect) { return rect.contains(bend.getX(), bend.getY()); }

    protected void selectionBoxAction(Rectangle rect, boolean addToSelection) {
        SA g = getGraph2D();
        g.Ì();
        if (!addToSelection) g.õ();
        for (E c = g.¤(); c.ok(); c.next()) if (belongsToSelection(c.B(), rect)) g.A(c.B(), true);
        g.£();
        g.ć();
    }
}
