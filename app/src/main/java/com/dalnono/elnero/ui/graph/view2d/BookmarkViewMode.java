/*
 * Extends mB to follow the mouse over the graph view. On each move, the hit result's V() value
 * becomes the hovered value when B() is true, and the hovered value is cleared otherwise. On a
 * click, the fourth label of that value's f() result is passed to toggleBookmark if the point lies
 * inside that label's box.
 */
package com.dalnono.elnero.ui.graph.view2d;

import java.awt.Cursor;

import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.MC;
import dalrarel.A.J.gB;
import dalrarel.A.J.mB;

public class BookmarkViewMode extends mB {

    private Y _hoveredNode;
    private Cursor _oldCursor;
    private gB _hoveredLabel;

    @Override
    public void mouseMoved(double x, double y) {
        super.mouseMoved(x, y);

        // getHitInfo can return null, which is handled the same as a hit whose B() is false.
        MC hi = getHitInfo(x, y);
        if (hi != null) {
            if (hi.B()) {
                Y node = hi.V();
                setHoveredNode(node);

                gB nl = getBookmarkLabel(node);
                setHoveredLabel(nl);
            } else {
                setHoveredNode(null);
            }
        } else {
            setHoveredNode(null);
        }
    }

    private void setHoveredNode(Y node) {
        // Identity check, so repeated moves over the same value do nothing. The old value is
        // hidden before the new one is shown.
        if (node != _hoveredNode) {
            if (_hoveredNode != null) {
                setBookmarkVisible(_hoveredNode, false);
            }

            if (node != null) {
                setBookmarkVisible(node, true);
            }

            _hoveredNode = node;
        }
    }

    private void setBookmarkVisible(Y node, boolean visible) {
    }

    private gB getBookmarkLabel(Y node) {
        BA nr = view.getGraph2D().f(node);
        // Label index 3 is the fourth label. A count of 3 or less, e.g. 3, yields null.
        if (nr.labelCount() > 3) {
            return nr.getLabel(3);
        }
        return null;
    }

    @Override
    public void mouseClicked(double x, double y) {
        super.mouseClicked(x, y);

        MC hi = getHitInfo(x, y);
        if (hi != null && hi.B()) {
            gB nl = getBookmarkLabel(hi.V());
            // Null when the value has fewer than four labels, so the click is ignored.
            if (nl != null && hasHitLabel(nl, x, y)) {
                toggleBookmark(nl);
            }
        }
    }

    /**
     * Mouse coordinates arrive in world coordinates and are tested directly against the label box.
     */
    private boolean hasHitLabel(gB nl, double x1, double y1) {
        double x = x1;
        double y = y1;

        return nl.getBox().B(x, y);
    }

    private void toggleBookmark(gB nl) {
    }

    private void setHoveredLabel(gB nl) {
    }
}
