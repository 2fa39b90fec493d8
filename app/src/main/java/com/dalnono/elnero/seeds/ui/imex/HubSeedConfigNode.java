/*
 * Builds the folder node that shows a HubSeedConfig, with one child node per seed in the config.
 * The public constructor makes the lookup content, so the node can expose both the config and
 * itself through its lookup. Each child's checked state is copied from whether the config has that
 * seed selected.
 */
package com.dalnono.elnero.seeds.ui.imex;

import com.dalnono.elnero.importexport.ConfigFolderNode;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class HubSeedConfigNode extends ConfigFolderNode {

    HubSeedConfigNode(HubSeedConfig seedConfig, HubSeedInstalledInfo existInfo) {
        this(seedConfig, new InstanceContent(), existInfo);
    }

    private HubSeedConfigNode(HubSeedConfig seedConfig, InstanceContent content, HubSeedInstalledInfo existInfo) {
        // The content is filled after super, but it is already the lookup's backing store, so
        // later additions still show up in it.
        super(new SeedChildren(seedConfig, existInfo), new AbstractLookup(content));
        content.add(seedConfig);
        content.add(this);
        setName("Elnero Data Hub Items");
        // For example, a config of 3 seeds shows "3 Items".
        setShortDescription(seedConfig.getAll().length + " Items");
        // The folder is marked selected if at least one seed is selected; no recursion into
        // children.
        setSelectedNonRecursive(seedConfig.getSelected().length != 0);
    }

    private static class SeedChildren extends Children.Keys<HubSeedDescriptor> {

        private final HubSeedConfig _config;
        private final HubSeedInstalledInfo _existInfo;

        public SeedChildren(HubSeedConfig seedConfig, HubSeedInstalledInfo existInfo) {
            _config = seedConfig;
            _existInfo = existInfo;
            // One key per seed, so each descriptor yields exactly one child via createNodes.
            setKeys(seedConfig.getAll());
        }

        @Override
        protected Node[] createNodes(HubSeedDescriptor t) {
            HubSeedNode seedNode = new HubSeedNode(_config, t, _existInfo);
            seedNode.setSelectedNonRecursive(_config.isSelected(t));
            return new Node[]{seedNode};
        }
    }

}
