/*
 * Routes mouse input in the 2D graph view between the default editing behaviour, three label click
 * child modes, and the application's own selection and editors. Presses over a bookmark, notes or
 * pin label are handed to the matching child mode. Other clicks select either nodes or edges,
 * depending on the selection mode and on Ctrl or Alt. Every hit test goes through the shared
 * HitInfoCache and is stored as the last hit info, which checkEditNode reads on each mouse move
 * and zoom change to open the default editor over collection nodes at deep zoom. Double-clicking
 * an edge opens the link editor, and label and node edits notify every NodeEditHook. On Mac, Meta
 * single clicks are rewritten before press and release handling.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.actions.NodeEditor;
import com.dalnono.elnero.ui.graph.actions.SelectionMode;
import com.dalnono.elnero.ui.graph.view2d.painter.MainEntityPainter;

import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.Utilities;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.I.M;
import dalrarel.A.J.BA;
import dalrarel.A.J.MC;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.gB;

public class PopupAwareEditMode extends MacOSXEditMode {

    private static final Logger LOG = Logger.getLogger(PopupAwareEditMode.class.getName());
    /**
     * The three label click modes live as long as this mode. Each is asked whether a world point
     * is over its label during moves, left presses and edit gestures, and it becomes the child
     * mode when a press lands on its label.
     */
    private final BookmarkClickViewMode _bookmarkClickViewMode = new BookmarkClickViewMode();
    private final NotesClickViewMode _notesClickViewMode = new NotesClickViewMode();
    private final PinClickViewMode _pinClickViewMode = new PinClickViewMode();

    public PopupAwareEditMode() {
        allowNodeCreation(false);
        allowBendCreation(false);
        allowEdgeCreation(true);
        allowMovePorts(false);
        allowMoveLabels(false);
        allowMovingWithPopup(true);
        allowResizeNodes(false);
        allowLabelSelection(false);
    }

    @Override
    public void setActiveView(U view) {
        super.setActiveView(view);

        // Each zoom change re-runs checkEditNode, so the editor over a collection node can open
        // when deep zoom is reached, without the mouse moving.
        view.getCanvasComponent().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if("Zoom".equals(evt.getPropertyName())) {
                    checkEditNode();
                }
            }
        });
    }

    /**
     * Selection is written to the GraphSelection of the graph's GraphID: the view node is mapped
     * to its entity ID, and only that one entity's selected state is set.
     */
    protected void setSelected(SA gr, Y v, boolean state) {
        GraphID graphID = GraphIDProvider.forGraph(gr);
        GraphWrapper graph = ElneroGraphManager.getWrapper(graphID);
        GraphSelection selection = GraphSelection.forGraph(graphID);
        selection.setViewEntitiesSelected(Collections.singleton(graph.entityID(v)), state);
    }

    /**
     * Clears the GraphSelection kept for this graph's GraphID instead of touching view state
     * directly.
     */
    protected void unselectAll(SA gr) {
        GraphID graphID = GraphIDProvider.forGraph(gr);
        GraphSelection selection = GraphSelection.forGraph(graphID);
        selection.clearSelection();
    }

    @Override
    public void mouseMoved(double x, double y) {
        // Hovering over a bookmark, notes or pin label skips the default move handling, but
        // checkEditNode still runs on every move.
        if(!_bookmarkClickViewMode.isOverLabel(view, x, y) && !_notesClickViewMode.isOverLabel(view, x, y)
                && !_pinClickViewMode.isOverLabel(view, x, y)) {
            super.mouseMoved(x, y);
        }
        checkEditNode();
    }

    /**
     * Reads the hit info saved by the last getHitInfo call. If it holds a node that passes
     * isEditSwingGesture, the default editor is opened for that node with the last move event.
     */
    private void checkEditNode() {
        MC hit = getLastHitInfo();
        if(hit != null) {
            Y node = hit.V();
            if(node != null && isEditSwingGesture(node, lastPressEvent, lastReleaseEvent, lastClickEvent)) {
                editSwing(node, lastMoveEvent);
            }
        }
    }

    @Override
    public void mousePressedLeft(double x, double y) {
        // The first label mode that reports the point, checked in the order bookmark, notes, pin,
        // becomes the child mode with the press event; presses anywhere else get the default
        // handling.
        if (_bookmarkClickViewMode.isOverLabel(view, x, y)) {
            setChild(_bookmarkClickViewMode, lastPressEvent, null);
        } else if (_notesClickViewMode.isOverLabel(view, x, y)) {
            setChild(_notesClickViewMode, lastPressEvent, null);
        } else if (_pinClickViewMode.isOverLabel(view, x, y)) {
            setChild(_pinClickViewMode, lastPressEvent, null);
        } else {
            super.mousePressedLeft(x, y);
        }
    }

    /**
     * On Mac, turns a single click with Meta+Shift (or Meta) held into a plain
     * left-button event, tagged with a distinct click count.
     *
     * @param e the original mouse event
     * @return the replacement event, or {@code e} if it is left unchanged
     */
    public MouseEvent processModifierLeftMouseButtonClicked(MouseEvent e) {
        // The Meta+Shift test must come first because its mask contains every bit of the Meta-only
        // mask; checked later, such a click would be tagged 717 instead of 707.
        if (Utilities.isMac()) {
            final int onMask1 = InputEvent.BUTTON1_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;

            if (e.getClickCount() == 1 && (e.getModifiersEx() & onMask1) == onMask1) {
                // Only the button-1 flag is kept, so Meta and Shift drop out of the new event's
                // modifiers, and the event is created as no popup trigger.
                return new MouseEvent((Component) e.getSource(), e.getID(),
                        e.getWhen(),
                        InputEvent.BUTTON1_DOWN_MASK,
                        e.getX(), e.getY(),
                        707,
                        false,
                        MouseEvent.BUTTON1);
            }


            final int onMask2 = InputEvent.BUTTON1_DOWN_MASK | InputEvent.META_DOWN_MASK;
            final int onMask3 = InputEvent.META_DOWN_MASK;

            // Matches button 1 held with Meta in the extended modifiers, or a button-1 event whose
            // modifiers hold Meta without the button flag, as on a release.
            if (e.getClickCount() == 1 && ((e.getModifiersEx() & onMask2) == onMask2
                    || (e.getButton() == MouseEvent.BUTTON1
                    && (e.getModifiersEx() & onMask3) == onMask3))) {
                return new MouseEvent((Component) e.getSource(), e.getID(),
                        e.getWhen(),
                        InputEvent.BUTTON1_DOWN_MASK,
                        e.getX(), e.getY(),
                        717,
                        false,
                        MouseEvent.BUTTON1);
            }
        }
        return e;
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        // The rewrite happens before the default handling. Rewritten events carry click count 707
        // or 717, never 2, so they skip the double-click branch below.
        mouseEvent = processModifierLeftMouseButtonClicked(mouseEvent);

        super.mouseReleased(mouseEvent);

        // An unconsumed left double click on an edge opens the link editor for that edge. The
        // event is consumed before the edge's LinkID is looked up, so it is consumed even when no
        // editor opens.
        if (mouseEvent.getClickCount() == 2 && !mouseEvent.isConsumed() && SwingUtilities.isLeftMouseButton(mouseEvent)) {
            MC hitInfo = getHitInfo(view.toWorldCoordX(mouseEvent.getX()), view.toWorldCoordY(mouseEvent.getY()));

            if (hitInfo.X()) {
                H edge = hitInfo.T();

                if (edge != null) {
                    mouseEvent.consume();

                    //Instant edit
                    GraphID graphID = GraphIDProvider.forGraph(getGraph2D());
                    GraphWrapper graph = ElneroGraphManager.getWrapper(graphID);
                    LinkID linkID = graph.linkID(edge);

                    if (linkID != null) {
                        NodeEditor.getDefault().edit(graphID, linkID);
                    }
                }
            }

        }
    }

    @Override
    protected void nodeClicked(SA graph, Y hitNode, boolean isRightMouseButton, double x, double y, boolean leftButton) {
        // Node clicks reach the default handling only while canSelectNodes is true and the node is
        // not flagged by IS_EDITING_DPKEY, so a click on a node marked as editing changes nothing.
        if (canSelectNodes() && hitNode != null && !isEditing(graph, hitNode)) {
            super.nodeClicked(graph, hitNode, isRightMouseButton, x, y, leftButton);
        }
    }

    @Override
    protected void edgeClicked(SA graph, H hitEdge, boolean isRightMouseButton, double x, double y, boolean leftButton) {
        // Edge clicks are handled only in the opposite case, when canSelectNodes is false, so one
        // click never goes to both node and edge handling.
        if (!canSelectNodes()) {
            super.edgeClicked(graph, hitEdge, isRightMouseButton, x, y, leftButton);
        }
    }

    @Override
    protected MC getHitInfo(double x, double y) {
        // Hit tests come from the shared HitInfoCache and are stored as the last hit info, which
        // checkEditNode and editNode read later.
        MC hInfo = HitInfoCache.getDefault().getStandardHitInfo(view, x, y);
        setLastHitInfo(hInfo);
        return hInfo;
    }

    /**
     * Example: with entity selection mode on, a Ctrl- or Alt-click flips the result to false, so
     * edges take the click instead of nodes. With no last click, the mode decides alone.
     */
    private boolean canSelectNodes() {
        boolean selectNodes = SelectionMode.isEntities();
        MouseEvent lastClick = getLastClickEvent();
        if (lastClick != null && (lastClick.isControlDown() || lastClick.isAltDown())) {
            selectNodes = !selectNodes;
        }

        return selectNodes;
    }

    private MC createNodeOnlyHitInfo(double x, double y) {
        return HitInfoCache.getDefault().getOrCreateHitInfo(view, x, y, true, 19);
    }

    private MC createEdgeOnlyHitInfo(double x, double y) {
        return HitInfoCache.getDefault().getOrCreateHitInfo(view, x, y, true, 35);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        MouseEvent e1 = processModifierLeftMouseButtonClicked(e);

        // A right press while a child mode is active first calls reactivateParent on that child,
        // before the default press handling runs. Rewritten Mac clicks only carry the button-1
        // flag, so they never count as right presses here.
        if (SwingUtilities.isRightMouseButton(e1) && getChild() != null) {
            getChild().reactivateParent();
        }

        super.mousePressed(e1);
    }

    @Override
    protected boolean editNode(Y hitNode, EventObject e) {
        boolean result = false;

        // Only left mouse events are handled. The screen point is converted to world coordinates
        // so it can be tested against label boxes.
        if (e instanceof MouseEvent && SwingUtilities.isLeftMouseButton((MouseEvent) e)) {
            MouseEvent evt = (MouseEvent) e;
            int x = evt.getX();
            int y = evt.getY();
            double worldX = view.toWorldCoordX(x);
            double worldY = view.toWorldCoordY(y);
            if (_bookmarkClickViewMode.isOverLabel(view, worldX, worldY)
                    || _notesClickViewMode.isOverLabel(view, worldX, worldY)
                    || _pinClickViewMode.isOverLabel(view, worldX, worldY)) {
                result = false;
            }

            // The node comes from the last stored hit info, not from the hitNode argument.
            MC hi = getLastHitInfo();
            Y node = hi.V();

            if (node != null) {
                gB editLabel = null;
                BA realizer = view.getGraph2D().f(node);

                // Labels are searched only at or above the paint detail threshold. Below it, or
                // when no visible label box holds the point, the node editor is used.
                if (view.getZoom() >= view.getPaintDetailThreshold()) {
                    for (int i = 0; i < realizer.labelCount(); i++) {
                        gB label = realizer.getLabel(i);
                        if (label != null && label.isVisible() && label.getBox().B(worldX, worldY)) {
                            editLabel = label;
                            break;
                        }
                    }
                }

                // A hit label opens inline only if it implements EditableLabel and reports itself
                // editable; otherwise editNode(node) runs.
                if (editLabel instanceof EditableLabel && ((EditableLabel) editLabel).isEditable()) {
                    editLabel(editLabel);
                } else {
                    editNode(node);
                }
            }
        }

        return result;
    }

    //<editor-fold defaultstate="collapsed" desc="Edit gesture">
    @Override
    protected boolean isEditNodeGesture(Y hitNode, MouseEvent lastPressEvent, MouseEvent lastReleaseEvent, MouseEvent lastClickEvent) {
        return super.isEditNodeGesture(hitNode, lastPressEvent, lastReleaseEvent, lastClickEvent);
    }

    void editSwing(Y hitNode, EventObject e) {
        super.editNode(hitNode, e);
    }

    /**
     * True only at deep zoom, for a collection node, when the last move event lies over it outside
     * its top banner. The press, release and click events are not consulted.
     */
    boolean isEditSwingGesture(Y hitNode, MouseEvent lastPressEvent,
            MouseEvent lastReleaseEvent, MouseEvent lastClickEvent) {
        U graphPanel = view;
        if (MainEntityPainter.isDeepZoom(graphPanel.getZoom())) {
            return isSwingNode(graphPanel.getGraph2D(), hitNode)
                    && isOverCollectionNodeMinusBanner(hitNode, graphPanel, lastMoveEvent);
        } else {
            return false;
        }
    }

    /**
     * The pointer's world y is shifted up by 15 before the containment test. Example: for a node
     * spanning y=100 to y=150, a pointer at y=110 tests 95 and is rejected, while y=120 tests 105
     * and is accepted. So the top 15 units are excluded, and up to 15 units below the node count.
     */
    public static boolean isOverCollectionNodeMinusBanner(Y node, U graphPanel, MouseEvent evt) {
        final BA realizer = ((SA) node.H()).f(node);
        return realizer.contains(
                graphPanel.toWorldCoordX(evt.getX()),
                graphPanel.toWorldCoordY(evt.getY()) - 15.0);
    }

    /**
     * The graph argument is not used; the answer comes from CollectionNodeUtils alone.
     */
    static boolean isSwingNode(SA graph, Y node) {
        return CollectionNodeUtils.isCollectionNode(node);
    }
    //</editor-fold>

    private boolean isEditing(SA graph, Y node) {
        // Reads the boolean stored for the node under the graph's IS_EDITING_DPKEY key.
        return graph.B("IS_EDITING_DPKEY").getBool(node);
    }

    protected void editLabel(final gB label) {
        // Runs when the label editor reports a property change: it returns control to the parent
        // mode and notifies the hooks with nodeEdited.
        PropertyChangeListener pcl = e -> {
            reactivateParent();
            fireEditEvent("nodeEdited", label.getNode());
        };

        // Watches the canvas for the editor component being removed. Removals reported by a
        // collection node are ignored and the listener stays registered. Any other removal fires
        // labelEditorClosed and clears the label's editing flag later on the event thread, and the
        // listener then unregisters itself so it reacts only once.
        final ContainerAdapter cl = new ContainerAdapter() {
            @Override
            public void componentRemoved(ContainerEvent e) {
                boolean fireByCollectionNode = CollectionNodeUtils.isFiredByCollectionNode(e);
                if (!fireByCollectionNode) {
                    SwingUtilities.invokeLater(() -> {
                        fireEditEvent("labelEditorClosed", label.getNode());
                        if (label instanceof EditableNodeLabel) {
                            final EditableNodeLabel editableLabel = (EditableNodeLabel) label;
                            editableLabel.setEditing(false);
                        }
                    });
                    view.getCanvasComponent().removeContainerListener(this);
                }
            }

        };

        // Hooks are told the editor is opening, and the removal listener is registered, before
        // openLabelEditor runs, so the editor's later removal is not missed.
        fireEditEvent("labelEditorOpened", label.getNode());
        view.getCanvasComponent().addContainerListener(cl);
        if (label instanceof EditableNodeLabel) {
            final EditableNodeLabel editableLabel = (EditableNodeLabel) label;
            editableLabel.setEditing(true);
            view.repaint();// Repaint in order to update painting on editing state changed
        }
        view.openLabelEditor(label, label.getTextLocation().A, label.getTextLocation().D, pcl, true, true);
    }

    protected void editNode(Y node) {
        // Collection nodes are not edited; the view zooms onto them instead. Other nodes go to
        // NodeEditor, and hooks hear nodeEdited only when edit returns true.
        if (CollectionNodeUtils.isCollectionNode(node)) {
            zoomToList(node);
        } else {//Normal node
            GraphID graphID = GraphIDProvider.forGraph(getGraph2D());
            GraphWrapper graph = ElneroGraphManager.getWrapper(graphID);
            if (NodeEditor.getDefault().edit(graphID, graph.entityID(node))) {
                fireEditEvent("nodeEdited", node);
            }
        }
    }

    private void zoomToList(Y node) {
        // Calls focusView with 3.0 and a point whose coordinates are read from the graph for this
        // node.
        M c = view.getGraph2D().P(node);

        view.focusView(3.0, new Point2D.Double(c.A, c.D), true);
    }

    private void fireEditEvent(String id, Y node) {
        // Hooks are fetched first, so with none registered the node's graph is never looked up. A
        // node with no graph notifies nobody, and otherwise every hook gets the event id and the
        // GraphID.
        Collection<? extends NodeEditHook> hooks = NodeEditHook.getAll();
        if (hooks.isEmpty()) {
            return;
        }

        D graph = node.H();

        if (graph != null) {
            GraphID graphID = GraphIDProvider.forGraph(graph);
            for (NodeEditHook hook : hooks) {
                hook.handle(id, graphID);
            }
        }
    }

    /**
     * Labels that implement this interface and return true from isEditable are edited inline
     * through editLabel; all others fall back to the node editor.
     */
    public interface EditableLabel {

        boolean isEditable();
    }
}
