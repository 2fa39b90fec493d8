package com.dalnono.elnero.ui.graph.view2d;

import java.awt.Cursor;

import dalrarel.A.A.Y;
import dalrarel.A.I.GB;
import dalrarel.A.I.LB;
import dalrarel.A.I.gB;
import dalrarel.A.I.t;

public class BookmarkViewMode extends LB {

    private Y _hoveredNode;
    private Cursor _oldCursor;
    private GB _hoveredLabel;

    @Override
    public void mouseMoved(double x, double y) {
        super.mouseMoved(x, y);

        // Any miss, or a hit on something other than a node, clears the hover state.
        gB hi = getHitInfo(x, y);
        if (hi != null) {
            if (hi.K()) {
                Y node = hi.C();
                setHoveredNode(node);

                GB nl = getBookmarkLabel(node);
                setHoveredLabel(nl);
            } else {
                setHoveredNode(null);
            }
        } else {
            setHoveredNode(null);
        }
    }

    private void setHoveredNode(Y node) {
        // Only a change of node switches bookmark visibility, so repeated moves over one node do
        // nothing more.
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

    /**
     * The bookmark is the fourth label (index 3); nodes with three labels or fewer have none and
     * give null.
     */
    private GB getBookmarkLabel(Y node) {
        t nr = view.H().f(node);
        if (nr.labelCount() > 3) {
            GB nl = nr.getLabel(3);
            return nl;
        }
        return null;
    }

    @Override
    public void mouseClicked(double x, double y) {
        super.mouseClicked(x, y);

        gB hi = getHitInfo(x, y);
        if (hi != null && hi.K()) {
            GB nl = getBookmarkLabel(hi.C());
            if (nl != null && hasHitLabel(nl, x, y)) {
                toggleBookmark(nl);
            }
        }
    }

    /**
     * Mouse coordinates are converted through the view before testing them against the label box.
     */
    private boolean hasHitLabel(GB nl, double x1, double y1) {
        double x = view.D((int) x1);
        double y = view.C((int) y1);

        return nl.getBox().A(x, y);
    }

    private void toggleBookmark(GB nl) {
    }

    private void setHoveredLabel(GB nl) {
    }
}
