package com.dalnono.elnero.ui.graph.view2d;

import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.G.B.C;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.eA;

/**
 * Move mode for views laid out by an interactive organic layouter. The dragged nodes are held in
 * place for the layouter while they move, their new centers are passed on during the drag, and
 * they are released to the layouter when the move ends.
 */
public class InteractiveMoveSelectionMode extends eA {
    private final C _layouter;
    private X _movedNodes;

    public InteractiveMoveSelectionMode(C layouter) {
        _layouter = layouter;
    }

    @Override
    protected void selectionMoveStarted(double x, double y) {
        super.selectionMoveStarted(x, y);
        // Captured once at move start; these same nodes are updated and released until the move
        // ends.
        _movedNodes = getNodesToBeMoved();
        for (Y node : _movedNodes) {
            // Inertia 1 keeps the layouter from moving a node while it is dragged.
            _layouter.C(node, 1.0);
        }
        _layouter.G();
    }

    @Override
    public void mouseDraggedLeft(double x, double y) {
        super.mouseDraggedLeft(x, y);
        // Null unless a move started in this mode, so other drags leave the layouter alone.
        if (_movedNodes != null) {
            updateCenters();
            _layouter.G();
        }
    }

    @Override
    protected void selectionMovedAction(double x, double y, double dx, double dy) {
        super.selectionMovedAction(x, y, dx, dy);
        if (_movedNodes != null) {
            // Final centres are passed before release so the layouter starts from where the nodes
            // were dropped.
            updateCenters();
            for (Y node : _movedNodes) {
                // Inertia 0 hands the node back to the layouter.
                _layouter.C(node, 0.0);
            }
            // Cleared so drags after the move skip the layouter until the next move starts.
            _movedNodes = null;
            _layouter.G();
        }
    }

    private void updateCenters() {
        SA graph = getGraph2D();
        for (Y node : _movedNodes) {
            BA realizer = graph.f(node);
            _layouter.D(node, realizer.getCenterX(), realizer.getCenterY());
        }
    }
}
