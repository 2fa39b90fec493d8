/*
 * Shows the built-in IconResourceRegistry as a folder named "Built-in" with one IconCategoryNode
 * per category, and puts the registry into the node's lookup next to the node itself. Categories
 * are read once on each attach and no listener is registered, so changes appear only after the
 * children are detached and attached again.
 */
package com.dalnono.elnero.customicons.nodes;

import com.dalnono.elnero.imgfactory.icons.IconResourceRegistry;
import com.dalnono.elnero.importexport.ConfigFolderNode;

import java.util.Collections;
import java.util.Set;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class IconResourceRegistryNode extends ConfigFolderNode {

    IconResourceRegistryNode() {
        this(new InstanceContent());
    }

    private IconResourceRegistryNode(InstanceContent content) {
        super(new CategoryChildren(), new AbstractLookup(content));
        addLookups(content);
        setName("Built-in");
    }

    private void addLookups(InstanceContent content) {
        content.add(this);
        // Lets anyone holding this node's lookup reach the registry instance directly.
        content.add(IconResourceRegistry.getDefault());
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    @Override
    public boolean canDestroy() {
        return false;
    }

    private static class CategoryChildren extends Children.Keys<String> {

        @Override
        protected void addNotify() {
            // The sorted set fixes the order of the category folders.
            Set<String> categories = IconResourceRegistry.getDefault().getSortedCategories();
            setKeys(categories);
        }

        @Override
        protected void removeNotify() {
            // Clearing the keys drops the category nodes while the folder is not shown.
            setKeys(Collections.EMPTY_SET);
        }

        @Override
        protected Node[] createNodes(String t) {
            // The category node receives the resource registry, which is not an
            // IconLayerRegistryWrapper, so it can neither be deleted nor refresh on changes.
            IconCategoryNode categoryNode = new IconCategoryNode(IconResourceRegistry.getDefault(), t);
            return new Node[]{categoryNode};
        }
    }
}
