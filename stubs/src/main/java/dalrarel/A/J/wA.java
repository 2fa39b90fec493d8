// Stand-in for the graph library: edit mode (click to select, drag to move the selection or draw a selection box).
// A drag from an unselected node goes to the create-edge mode, a double-click on a node edits it.
package dalrarel.A.J;

import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;

public class wA extends mB {
    private mB moveSelectionMode, selectionBoxMode, createEdgeMode, popupMode, editNodeMode;
    private boolean nodeCreation, edgeCreation = true, bendCreation, movePorts, moveLabels, resizeNodes, labelSelection;
    private MC pressHit;
    private boolean nodeEditing = true, movingWithPopup;
    private boolean dragged;
    private double lastX, lastY;

    /** The library's own child modes, until the code sets others. */
    public wA() {
        moveSelectionMode = new eA();
        selectionBoxMode = new VB();
        createEdgeMode = new CC();
    }

    public void allowNodeCreation(boolean b) { nodeCreation = b; }
    public void allowEdgeCreation(boolean b) { edgeCreation = b; }
    public void allowBendCreation(boolean b) { bendCreation = b; }
    public void allowMovePorts(boolean b) { movePorts = b; }
    public void allowMoveLabels(boolean b) { moveLabels = b; }
    public void allowResizeNodes(boolean b) { resizeNodes = b; }
    public void allowLabelSelection(boolean b) { labelSelection = b; }
    public void allowMovingWithPopup(boolean b) { movingWithPopup = b; }

    public void setMoveSelectionMode(mB m) { moveSelectionMode = m; }
    public mB getMoveSelectionMode() { return moveSelectionMode; }
    public void setSelectionBoxMode(mB m) { selectionBoxMode = m; }
    public void setCreateEdgeMode(mB m) { createEdgeMode = m; }
    public mB getCreateEdgeMode() { return createEdgeMode; }
    public void setPopupMode(mB m) { popupMode = m; }
    public void setEditNodeMode(mB m) { editNodeMode = m; }

    public void mousePressedLeft(double x, double y) {
        pressHit = getHitInfo(x, y);
        dragged = false;
        lastX = x; lastY = y;
    }

    public void mousePressedRight(double x, double y) {
        if (popupMode != null) setChild(popupMode, lastPressEvent, null);
    }

    public void mouseDraggedLeft(double x, double y) {
        SA g = getGraph2D();
        if (pressHit == null || g == null) return;
        if (!dragged) {
            dragged = true;
            Y node = pressHit.V();
            if (node != null) {
                // an unselected node starts a new edge, a selected one moves the selection
                if (!g.g(node) && edgeCreation && createEdgeMode != null) { setChild(createEdgeMode, lastPressEvent, lastDragEvent); return; }
                if (!g.g(node)) { g.õ(); g.A(node, true); }
                if (moveSelectionMode != null) { setChild(moveSelectionMode, lastPressEvent, lastDragEvent); return; }
            } else if (selectionBoxMode != null) { setChild(selectionBoxMode, lastPressEvent, lastDragEvent); return; }
        }
        if (pressHit.V() != null) {
            for (E c = g.Ĉ(); c.ok(); c.next()) g.f(c.B()).moveBy(x - lastX, y - lastY);
            lastX = x; lastY = y;
            g.ć();
        }
    }

    public void mouseReleasedLeft(double x, double y) {
        SA g = getGraph2D();
        if (g == null || dragged || pressHit == null) return;
        // a release without a drag is a click: recorded before the click hooks read it
        MouseEvent e = lastClickEvent = lastReleaseEvent;
        boolean modifier = e != null && (e.isControlDown() || e.isShiftDown());
        Y node = pressHit.V();
        if (node != null) nodeClicked(g, node, g.g(node), x, y, modifier);
        else if (pressHit.T() != null) edgeClicked(g, pressHit.T(), g.Z(pressHit.T()), x, y, modifier);
        else if (!modifier) g.õ();
        g.ć();
    }

    /** A left click that is an edit gesture on a node edits that node. */
    public void mouseClicked(double x, double y) {
        MouseEvent e = lastClickEvent;
        if (!nodeEditing || e == null || !SwingUtilities.isLeftMouseButton(e)) return;
        Y node = getHitInfo(x, y).V();
        if (node != null && isEditNodeGesture(node, lastPressEvent, lastReleaseEvent, e)) editNode(node, e);
    }

    /** Selects the clicked node (toggling it when the modifier is down). */
    protected void nodeClicked(SA graph, Y node, boolean wasSelected, double x, double y, boolean modifierSet) {
        if (modifierSet) graph.A(node, !wasSelected);
        else { graph.õ(); graph.A(node, true); }
    }

    /** Selects the clicked edge (toggling it when the modifier is down). */
    protected void edgeClicked(SA graph, dalrarel.A.A.H edge, boolean wasSelected, double x, double y, boolean modifierSet) {
        if (modifierSet) graph.B(edge, !wasSelected);
        else { graph.õ(); graph.B(edge, true); }
    }

    public void allowNodeEditing(boolean b) { nodeEditing = b; }

    /** Starts editing a node with the node edit mode, if any. */
    protected boolean editNode(Y node, java.util.EventObject cause) {
        if (!nodeEditing || !(editNodeMode instanceof AA)) return false;
        setChild(editNodeMode, null, null);
        ((AA) editNodeMode).startEditing(node);
        return true;
    }

    /** Whether the click sequence should start editing the node. */
    protected boolean isEditNodeGesture(Y node, MouseEvent press, MouseEvent release, MouseEvent click) {
        return click != null && click.getClickCount() == 2;
    }
}
