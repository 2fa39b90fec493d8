// Stand-in for the graph library: move-selection mode (drags the selected nodes).
package dalrarel.A.J;

import dalrarel.A.A.X;
import dalrarel.A.A.Y;

public class eA extends mB {
    private double startX, startY, lastX, lastY;
    private boolean removingInnerBends;
    private X moving;

    public eA() { }

    public void setRemovingInnerBends(boolean b) { removingInnerBends = b; }

    /** The nodes the drag moves (the selected nodes). */
    public X getNodesToBeMoved() { return new X(getGraph2D().Ĉ()); }

    public void mousePressedLeft(double x, double y) {
        startX = lastX = x; startY = lastY = y;
        moving = getNodesToBeMoved();
        selectionMoveStarted(x, y);
    }

    public void mouseDraggedLeft(double x, double y) {
        if (moving == null) mousePressedLeft(x, y);
        for (Y n : moving) getGraph2D().f(n).moveBy(x - lastX, y - lastY);
        if (removingInnerBends) for (Y n : moving) for (dalrarel.A.A.Z c = n.I(); c.ok(); c.next()) getGraph2D().X(c.D()).clearBends();
        lastX = x; lastY = y;
        getGraph2D().ć();
    }

    public void mouseReleasedLeft(double x, double y) {
        if (moving != null) selectionMovedAction(x, y, x - startX, y - startY);
        moving = null;
        reactivateParent();
    }

    protected void selectionMoveStarted(double x, double y) { }

    protected void selectionMovedAction(double x, double y, double dx, double dy) { }
}
