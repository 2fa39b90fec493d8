/*
 * Turns a rubber-band box into a selection in the GraphSelection of the current graph.
 * selectionBoxAction gathers either nodes or edges, depending on SelectionMode and on Ctrl or Alt
 * held on the last release, using the belongsToSelection tests. It then adds the gathered IDs to
 * the selection or replaces it, and refreshes the view.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.actions.SelectionMode;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.J.LB;
import dalrarel.A.J.SA;
import dalrarel.A.J.VB;

public class SelectionBoxViewMode extends VB {

    /**
     * A node counts when the point built from the graph's S and O values for it lies inside the
     * box.
     */
    protected boolean belongsToSelection(Y node, Rectangle2D rect) {
        SA graph = getGraph2D();
        return rect.contains(graph.S(node), graph.O(node));
    }

    protected boolean belongsToSelection(H edge, Rectangle2D rect) {
        SA graph = getGraph2D();
        // An edge counts when the path the graph's X gives for it intersects the box.
        return graph.X(edge).pathIntersects(rect, false);
    }

    protected boolean belongsToSelection(LB bend, Rectangle2D rect) {
        // Bends are never selected by the box.
        return false;
    }

    protected void selectionBoxAction(Rectangle rectangle, boolean toggleSelection) {
        SA graph = getGraph2D();
        GraphID graphID = GraphIDProvider.forGraph(graph);
        GraphWrapper graphWrapper = ElneroGraphManager.getWrapper(graphID);
        GraphSelection selection = GraphSelection.forGraph(graphID);
        boolean selectNodes = SelectionMode.isEntities();
        //Get the opposite if ctrl or alt is down
        MouseEvent lastClick = getLastReleaseEvent();
        // Ctrl or Alt on the release that ended the box swaps between node and link selection, the
        // same rule PopupAwareEditMode applies to clicks.
        if (lastClick != null && (lastClick.isControlDown() || lastClick.isAltDown())) {
            selectNodes = !selectNodes;
        }
        if (selectNodes) {
            Set<EntityID> ids = new HashSet<>();

            E nodes = graph.¤();
            while (nodes.ok()) {
                Y node = nodes.B();

                if (belongsToSelection(node, rectangle)) {
                    EntityID entityID = graphWrapper.entityID(node);
                    ids.add(entityID);
                }

                nodes.next();
            }
            // With toggleSelection, the found IDs are added to the current selection; otherwise
            // they replace it. Only one kind, nodes or links, changes per box.
            if (toggleSelection) {
                selection.addSelectedViewEntities(ids);
            } else {
                selection.setSelectedViewEntities(ids);
            }
        } else {
            Set<LinkID> ids = new HashSet<>();

            Z edges = graph.u();
            while (edges.ok()) {
                H edge = edges.D();

                if (belongsToSelection(edge, rectangle)) {
                    LinkID linkID = graphWrapper.linkID(edge);
                    ids.add(linkID);
                }

                edges.next();
            }
            if (toggleSelection) {
                selection.addSelectedViewLinks(ids);
            } else {
                selection.setSelectedViewLinks(ids);
            }
        }
        view.updateView();
    }

}
