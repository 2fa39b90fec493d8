/*
 * Pushes the detail view's selection back to the topmost window: when a DetailViewTopComponent is
 * activated, its selected proxy nodes are unwrapped to the nodes they wrap and set as the topmost
 * explorer manager's selection. The superclass decides whether the action is enabled only when the
 * activated component is a detail view.
 */
package com.dalnono.elnero.detailview;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;

import java.beans.PropertyVetoException;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

public class DetailViewSyncAction extends SyncSelectionAction {
    public DetailViewSyncAction() {
        super();
    }
    
    public DetailViewSyncAction(GraphEditorRegistry editors, TopComponent.Registry topComponents) {
        super(editors, topComponents);
    }

    @Override
    protected void checkEnabled(TopComponent topmost, TopComponent activated) {
        if(activated instanceof DetailViewTopComponent) {
            super.checkEnabled(topmost, activated);
        }
        else {
            // Any other activated component turns the action off.
            setEnabled(false);
        }
    }

    @Override
    protected void perform(ExplorerManager topmostMgr, ExplorerManager activatedMgr) {
        Node[] selectedNodes = activatedMgr.getSelectedNodes();
        Node[] originalNodes = new Node[selectedNodes.length];
        for(int i=0; i < selectedNodes.length; i++) {
            // Each selected node must be a DetailViewProxyNode, or this cast throws
            // ClassCastException.
            originalNodes[i] = ((DetailViewProxyNode)selectedNodes[i]).getOriginal();
        }
        try {
            topmostMgr.setSelectedNodes(originalNodes);
        } catch (PropertyVetoException ex) {
            // A vetoed selection change is only printed, not rethrown.
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/detailview/SyncToLeft.png";
    }
}
