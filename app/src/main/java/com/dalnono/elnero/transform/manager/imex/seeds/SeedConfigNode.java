/*
 * Builds the root folder node for a SeedConfig: its children come from the config's full seed
 * array, one SeedNode per seed, and each gets its check box from the config's selection. The
 * config and the node itself are placed in the node's lookup so callers can reach them from the
 * node.
 */
package com.dalnono.elnero.transform.manager.imex.seeds;

import com.dalnono.elnero.importexport.ConfigFolderNode;
import com.dalnono.elnero.transform.descriptor.TransformSeed;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Node with check box and lazy loaded children (SeedNode)
 *
 * @see SeedNode
 * @see ConfigFolderNode
 *
 *
 */
class SeedConfigNode extends ConfigFolderNode {
    SeedConfigNode(SeedConfig config, SeedExistInfo existInfo) {
        this(config, new InstanceContent(), existInfo);
    }

    /**
     * The InstanceContent is created by the public constructor and passed in here, so the same
     * content can back the lookup given to super and still be filled after the super call.
     */
    private SeedConfigNode(SeedConfig config, InstanceContent content, SeedExistInfo existInfo) {
        super(new SeedChildren(config, existInfo), new AbstractLookup(content));
        content.add(config);
        content.add(this);

        setName("Seeds");
        setShortDescription(config.getAll().length + " Seeds");

        // The folder shows checked when at least one seed is selected, and unchecked for an empty
        // selection.
        setSelectedNonRecursive(config.getSelected().length != 0);
    }

    private static class SeedChildren extends Children.Keys<TransformSeed> {
        private SeedConfig _config;
        private SeedExistInfo _existInfo;

        public SeedChildren(SeedConfig config, SeedExistInfo existInfo) {
            _config = config;
            _existInfo = existInfo;
            setKeys(config.getAll());
        }

        /**
         * Called by the NetBeans Children.Keys machinery for each key when child nodes are needed,
         * so the check box reflects the selection at that moment.
         */
        @Override
        protected Node[] createNodes(TransformSeed t) {
            SeedNode n = new SeedNode(_config, t, _existInfo);
            n.setSelectedNonRecursive(_config.isSelected(t));
            return new Node[]{n};
        }
    }
}
