/*
 * Box selection for the connectivity graph: selectionBoxAction picks nodes or edges and marks
 * those its belongsToSelection overloads accept. A node qualifies when the point from g2D.S(node)
 * and g2D.O(node) lies in the box; an edge qualifies when its path crosses the box; a bend never
 * does. The graph calls are bracketed by Ì() at the start and by £() and then ć() at the end.
 */
package com.dalnono.elnero.graph.table.ui.graph;

import com.dalnono.elnero.ui.graph.actions.SelectionMode;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.J.LB;
import dalrarel.A.J.SA;
import dalrarel.A.J.VB;

/**
 * A selection box mode that selects either nodes or edges, depending on the
 * current selection mode and the modifier keys.
 */
public class SelectionBoxViewMode extends VB {

    protected boolean belongsToSelection(Y node, Rectangle2D bounds) {
        SA g2D = getGraph2D();
        return bounds.contains(g2D.S(node), g2D.O(node));
    }

    protected boolean belongsToSelection(H edge, Rectangle2D bounds) {
        SA g2D = getGraph2D();
        return g2D.X(edge).pathIntersects(bounds, false);
    }

    protected boolean belongsToSelection(LB bend, Rectangle2D bounds) {
        return false;
    }

    @Override
    protected void selectionBoxAction(Rectangle rectangle, boolean addToSelection) {
        SA g2D = getGraph2D();
        g2D.Ì();
        if (!addToSelection) {
            g2D.õ();
        }
        boolean selectNodes = SelectionMode.isEntities();
        MouseEvent lastClick = getLastReleaseEvent();
        // Ctrl or Alt on the last mouse release flips the choice. Example: with entity mode on and
        // Ctrl held, edges are selected instead. With no release event, the mode's own choice
        // stands.
        if (lastClick != null && (lastClick.isControlDown() || lastClick.isAltDown())) {
            selectNodes = !selectNodes;
        }
        if (selectNodes) {
            g2D.ý();
            for (Y node : g2D.Í()) {
                if (belongsToSelection(node, rectangle)) {
                    g2D.A(node, true);
                }
            }
        } else {
            g2D.ö();
            for (H edge : g2D.ª()) {
                if (belongsToSelection(edge, rectangle)) {
                    g2D.B(edge, true);
                }
            }
        }
        g2D.£();
        g2D.ć();
    }
}
