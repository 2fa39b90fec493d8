/*
 * Wraps a graph node for the detail view so that its preferred action is the shared
 * CenterOnNodeAction instance.
 */
package com.dalnono.elnero.detailview;

import com.dalnono.elnero.ui.graph.nodes.GraphFilterNode;

import javax.swing.Action;

import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

class DetailViewProxyNode extends GraphFilterNode{
    public DetailViewProxyNode(Node original){
        super(original);
    }

    @Override
    public Action getPreferredAction() {
        return SystemAction.get(CenterOnNodeAction.class);
    }
}
