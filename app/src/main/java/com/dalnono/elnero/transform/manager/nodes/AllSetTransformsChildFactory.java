/*
 * Lists the same repository transforms as AllTransformsChildFactory, but wraps each one in a
 * SetTransformNode whose only action adds the transform to a set. Each key gets its own
 * InstanceContent, and the node is built with false as its last argument.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.manager.sets.AddToSetAction;

import javax.swing.Action;

import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.InstanceContent;

public class AllSetTransformsChildFactory extends AllTransformsChildFactory {
    public AllSetTransformsChildFactory(String[] repositories) {
        super(repositories);
    }
    
    @Override
    protected Node createNodeForKey(TransformDefinition key) {
        // A fresh InstanceContent for each node keeps one node's lookup contents apart from
        // another's.
        InstanceContent content = new InstanceContent();
        return new SetTransformNode(key, content);
    }

    private static class SetTransformNode extends TransformNode {
        public SetTransformNode(TransformDefinition transform, InstanceContent content) {
            super(transform, content, false);
        }
        
        @Override
        public Action[] getActions(boolean context) {
            // The context flag is ignored, so this single action is returned in every case.
            return new Action[] {
                SystemAction.get(AddToSetAction.class)
            };
        }
    }
}
