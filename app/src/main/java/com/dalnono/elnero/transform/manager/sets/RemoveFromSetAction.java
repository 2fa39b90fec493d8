/*
 * Removes each selected transform from the set shown as its parent node. For every node the
 * TransformSet comes from the parent's lookup and the transform name from the node's own lookup.
 * Nodes where either lookup finds nothing are skipped, which is why the action is enabled for any
 * non-empty selection.
 */
package com.dalnono.elnero.transform.manager.sets;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformSet;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class RemoveFromSetAction extends NodeAction {
    protected void performAction(Node[] nodes) {
        for (Node node : nodes) {
            TransformSet set = node.getParentNode().getLookup().lookup(TransformSet.class);
            TransformDefinition transform = node.getLookup().lookup(TransformDefinition.class);
            if(set != null && transform != null)
                set.removeTransform(transform.getName());
        }
    }

    protected boolean enable(Node[] nodes) {
        return nodes.length > 0;
    }

    public String getName() {
        return "Remove from set";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
