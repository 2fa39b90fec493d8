/*
 * Builds the root folder node for transform sets: child nodes are created from the config's full
 * set array, one TransformSetNode per set, and each gets its check box from the config's
 * selection. The lookup carries the config and the node itself.
 */
package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.importexport.ConfigFolderNode;
import com.dalnono.elnero.transform.descriptor.TransformSet;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Node with check box and lazy loaded children (TransformSetNode)
 *
 * @see TransformSetNode
 * @see ConfigFolderNode
 *
 *
 */
class TransformSetConfigNode extends ConfigFolderNode {
    TransformSetConfigNode(TransformSetConfig config, TransformSetExistInfo existInfo) {
        this(config, new InstanceContent(), existInfo);
    }

    /**
     * The content is made by the public constructor and passed in here, so the lookup handed to
     * super can still be filled after the super call.
     */
    private TransformSetConfigNode(TransformSetConfig config, InstanceContent content, TransformSetExistInfo existInfo) {
        super(new SetChildren(config, existInfo), new AbstractLookup(content));
        content.add(config);
        content.add(this);

        setName("Transform Sets");
        setShortDescription(config.getAll().length + " Transform Sets");

        // Checked when at least one set is selected, while an empty selection leaves the folder
        // unchecked.
        setSelectedNonRecursive(config.getSelected().length != 0);
    }

    private static class SetChildren extends Children.Keys<TransformSet> {
        private TransformSetConfig _config;
        private TransformSetExistInfo _existInfo;

        public SetChildren(TransformSetConfig config, TransformSetExistInfo existInfo) {
            _config = config;
            _existInfo = existInfo;
            setKeys(config.getAll());
        }

        @Override
        protected Node[] createNodes(TransformSet t) {
            TransformSetNode n = new TransformSetNode(_config, t, _existInfo);
            n.setSelectedNonRecursive(_config.isSelected(t));
            return new Node[]{n};
        }
    }
}
