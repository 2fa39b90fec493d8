// Stand-in for the graph library: view mode (mouse handling bound to a view, in world coordinates).
package dalrarel.A.J;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public class mB implements MouseInputListener, MouseWheelListener {
    protected U view;
    protected MouseEvent lastPressEvent, lastReleaseEvent, lastMoveEvent, lastDragEvent, lastClickEvent;
    mB parent;
    mB child;
    private boolean active;
    private boolean grabFocus = true;
    private MC lastHitInfo;

    public mB() { }

    public mB(U view) { this.view = view; }

    public void setActiveView(U view) { this.view = view; }
    public U getView() { return view; }
    public SA getGraph2D() { return view == null ? null : view.getGraph2D(); }
    public void activate(boolean b) { active = b; }
    public boolean isActive() { return active; }
    public void setGrabFocusEnabled(boolean b) { grabFocus = b; }
    public mB getChild() { return child; }
    public mB getParent() { return parent; }

    /** Hands the following mouse events to a child mode until it calls reactivateParent(). */
    public void setChild(mB mode, MouseEvent press, MouseEvent drag) {
        if (mode == null) { child = null; return; }
        child = mode;
        mode.parent = this;
        mode.setActiveView(view);
        mode.activate(true);
        if (press != null) mode.mousePressed(press);
        if (drag != null) mode.mouseDragged(drag);
    }

    /** Gives control back to the parent mode. */
    public void reactivateParent() {
        activate(false);
        if (parent != null) parent.child = null;
    }

    public MouseEvent getLastReleaseEvent() { return lastReleaseEvent; }
    public MouseEvent getLastMoveEvent() { return lastMoveEvent; }
    public MouseEvent getLastClickEvent() { return lastClickEvent; }

    protected MC getHitInfo(double x, double y) { MC h = view.getHitInfoFactory().A(x, y, MC.ALL, true); setLastHitInfo(h); return h; }
    protected MC getHitInfo(MouseEvent e) { return getHitInfo(translateX(e.getX()), translateY(e.getY())); }
    public void setLastHitInfo(MC info) { lastHitInfo = info; }
    public MC getLastHitInfo() { return lastHitInfo; }

    public double translateX(int x) { return view.toWorldCoordX(x); }
    public double translateY(int y) { return view.toWorldCoordY(y); }

    // ---- MouseEvent entry points (they forward to an active child, else to the world-coordinate hooks)

    public void mousePressed(MouseEvent e) {
        if (child != null) { child.mousePressed(e); return; }
        lastPressEvent = e;
        if (grabFocus && view != null) view.getCanvasComponent().requestFocusInWindow();
        double x = translateX(e.getX()), y = translateY(e.getY());
        if (SwingUtilities.isRightMouseButton(e)) mousePressedRight(x, y);
        else if (SwingUtilities.isMiddleMouseButton(e)) mousePressedMiddle(x, y);
        else mousePressedLeft(x, y);
    }

    public void mouseReleased(MouseEvent e) {
        if (child != null) { child.mouseReleased(e); return; }
        lastReleaseEvent = e;
        double x = translateX(e.getX()), y = translateY(e.getY());
        if (SwingUtilities.isRightMouseButton(e)) mouseReleasedRight(x, y);
        else if (SwingUtilities.isMiddleMouseButton(e)) mouseReleasedMiddle(x, y);
        else mouseReleasedLeft(x, y);
    }

    public void mouseClicked(MouseEvent e) {
        if (child != null) { child.mouseClicked(e); return; }
        lastClickEvent = e;
        mouseClicked(translateX(e.getX()), translateY(e.getY()));
    }

    public void mouseDragged(MouseEvent e) {
        if (child != null) { child.mouseDragged(e); return; }
        lastDragEvent = e;
        double x = translateX(e.getX()), y = translateY(e.getY());
        if (SwingUtilities.isRightMouseButton(e)) mouseDraggedRight(x, y);
        else if (SwingUtilities.isMiddleMouseButton(e)) mouseDraggedMiddle(x, y);
        else mouseDraggedLeft(x, y);
    }

    public void mouseMoved(MouseEvent e) {
        if (child != null) { child.mouseMoved(e); return; }
        lastMoveEvent = e;
        mouseMoved(translateX(e.getX()), translateY(e.getY()));
    }

    public void mouseEntered(MouseEvent e) { if (child != null) child.mouseEntered(e); }
    public void mouseExited(MouseEvent e) { if (child != null) child.mouseExited(e); }
    public void mouseWheelMoved(MouseWheelEvent e) { if (child != null) child.mouseWheelMoved(e); }

    // ---- world-coordinate hooks

    public void mousePressedLeft(double x, double y) { }
    public void mousePressedRight(double x, double y) { }
    public void mousePressedMiddle(double x, double y) { }
    public void mouseReleasedLeft(double x, double y) { }
    public void mouseReleasedRight(double x, double y) { }
    public void mouseReleasedMiddle(double x, double y) { }
    public void mouseDraggedLeft(double x, double y) { }
    public void mouseDraggedRight(double x, double y) { }
    public void mouseDraggedMiddle(double x, double y) { }
    public void mouseClicked(double x, double y) { }
    public void mouseMoved(double x, double y) { }
}
