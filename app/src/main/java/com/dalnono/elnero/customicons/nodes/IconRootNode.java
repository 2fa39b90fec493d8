/*
 * Builds the root "Icons" folder with three fixed children: the built-in resource registry, then a
 * discovered and a non-discovered IconLayerRegistryWrapper, which appear as Built-in, Transform
 * Hub and User. The root itself cannot be deleted or checked.
 */
package com.dalnono.elnero.customicons.nodes;

import com.dalnono.elnero.imgfactory.icons.IconResourceRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.importexport.ConfigFolderNode;

import java.util.Collections;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class IconRootNode extends ConfigFolderNode {

    public IconRootNode() {
        this(new InstanceContent());
    }

    private IconRootNode(InstanceContent content) {
        super(new CategoryChildren(), new AbstractLookup(content));
        addLookups(content);
        setName("Icons");
    }

    private void addLookups(InstanceContent content) {
        content.add(this);
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    @Override
    public boolean canDestroy() {
        return false;
    }

    private static class CategoryChildren extends Children.Keys<IconRegistry> {

        @Override
        protected void addNotify() {
            // Array order fixes the child order, and new wrapper objects are created on every
            // attach.
            setKeys(new IconRegistry[] {
                IconResourceRegistry.getDefault(),
                new IconLayerRegistryWrapper(true),
                new IconLayerRegistryWrapper(false)
            });
        }

        @Override
        protected void removeNotify() {
            // Clearing the keys releases the three child nodes while the root is not shown.
            setKeys(Collections.EMPTY_SET);
        }

        @Override
        protected Node[] createNodes(IconRegistry registry) {
            // The key itself is not passed on; IconResourceRegistryNode fetches the default
            // registry on its own.
            if (registry instanceof IconResourceRegistry) {
                return new Node[]{new IconResourceRegistryNode()};
            }
            // Every key other than the resource registry is one of the two wrappers set in
            // addNotify, so the cast holds for these keys.
            return new Node[]{new IconLayerRegistryNode((IconLayerRegistryWrapper) registry)};
        }
    }
}
