/*
 * Builds a tree node that has one child node per config. Each child is made by
 * Config.getConfigNode, and every child gets the same showExistInfo flag.
 */
package com.dalnono.elnero.importexport.nodes;

import com.dalnono.elnero.importexport.Config;

import java.util.Set;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Node that contains the list of configs as the children. Its lookup holds
 * the set of configs and the node itself.
 */
public class AllConfigsNode extends AbstractNode {
    private static class ConfigChildren extends Children.Keys<Config> {
        private final boolean _showExistInfo;
        public ConfigChildren(Set<Config> configs, boolean showExistInfo) {
            _showExistInfo = showExistInfo;

            // Children.Keys calls createNodes once for each key in this set.
            setKeys(configs);
        }

        @Override
        protected Node[] createNodes(Config key) {
            return new Node[] { key.getConfigNode(_showExistInfo) };
        }
    }


    public AllConfigsNode(Set<Config> configs, boolean showExistInfo) {
        // The InstanceContent is created here and passed on, because the call to super must come
        // first and still needs the lookup that wraps this content.
        this(configs, new InstanceContent(), showExistInfo);
    }

    private AllConfigsNode(Set<Config> configs, InstanceContent content, boolean showExistInfo) {
        super(new ConfigChildren(configs, showExistInfo), new AbstractLookup(content));
        // The content is filled after super returns, because the node can only add itself to its
        // own lookup once it exists.
        content.add(configs);
        content.add(this);
    }
}
