package com.dalnono.elnero.ui.graph.view2d;

import javax.swing.JPopupMenu;

import org.openide.nodes.Node;
import org.openide.nodes.NodeOp;

import dalrarel.A.A.Y;
import dalrarel.A.J.MC;
import dalrarel.A.J.SA;

/**
 * Popup mode that shows the context menu of the selected nodes and
 * selects a right-clicked node that is not yet selected.
 */
class NodePopupMode extends PaperAwarePopupMode {
    public JPopupMenu getSelectionPopup(double xPos, double yPos) {
        SA view2D = view.getGraph2D();
        Node[] selection = NodeHelper.getSelectedNodes(view2D);
        return createSelectionPopup(selection);
    }

    /**
     * Right-clicking an unselected node replaces the whole selection with that node, bracketed by
     * the view's selection-change calls.
     */
    public JPopupMenu getNodePopup(Y node) {
        SA view2D = view.getGraph2D();

        // select only the clicked node if it is not part of the selection
        if(!view2D.g(node)) {
            view2D.ã();
            view2D.õ();
            view2D.A(node, true);
            view2D.Ð();
        }


        // Returns null when nothing is selected, so no popup is shown.
        if(view2D.Ĉ().size() == 0) {
            return null;
        }
        
        //take possibly smaller selection so we ignore selected edges
        Node[] selection = NodeHelper.getSelectedNodes(view2D);
        return createSelectionPopup(selection);
    }


    //
    // Helpers
    //
    private JPopupMenu createSelectionPopup(Node[] activatedNodes) {
        return NodeOp.findContextMenu(activatedNodes);
    }
    
    @Override
    protected MC getHitInfo(double xPos, double yPos) {
        MC hitInfo = new MC(getGraph2D(), xPos, yPos, MC.NODES | MC.EDGES, true);
        // Stores the hit so later popup handling uses the same result.
        setLastHitInfo(hitInfo);
        return hitInfo;
    }
    
}
