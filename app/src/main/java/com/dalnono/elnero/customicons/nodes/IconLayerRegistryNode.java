/*
 * Lists the categories of one IconLayerRegistryWrapper as IconCategoryNode children, labelled
 * "Transform Hub" for the discovered wrapper and "User" for the other. CategoryChildren reads the
 * wrapper's sorted categories on each attach and, while attached, reads them again on every
 * property change from the wrapper. On removal it detaches the listener and clears its keys.
 */
package com.dalnono.elnero.customicons.nodes;

import com.dalnono.elnero.importexport.ConfigFolderNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class IconLayerRegistryNode extends ConfigFolderNode {

    IconLayerRegistryNode(IconLayerRegistryWrapper registry) {
        this(registry, new InstanceContent());
    }

    private IconLayerRegistryNode(IconLayerRegistryWrapper registry, InstanceContent content) {
        // The wrapper is handed only to the children; the node keeps no reference to it.
        super(new CategoryChildren(registry), new AbstractLookup(content));

        addLookups(content);
        // Both folders wrap the same default layer registry and differ only in the wrapper's
        // hub-item filter, which this flag also selects.
        setName(registry.isDiscovered() ? "Transform Hub" : "User");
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

    private static class CategoryChildren extends Children.Keys<String> implements PropertyChangeListener {

        private final IconLayerRegistryWrapper registry;

        public CategoryChildren(IconLayerRegistryWrapper registry) {
            this.registry = registry;
        }

        @Override
        protected void addNotify() {
            update();
            // Paired with the removal in removeNotify, so a detached child list stops reloading.
            registry.addPropertyChangeListener(this);
        }

        @Override
        protected void removeNotify() {
            registry.removePropertyChangeListener(this);
            setKeys(Collections.EMPTY_SET);
        }

        @Override
        protected Node[] createNodes(String t) {
            // Each category node gets this same wrapper, so it shows the same filtered icons,
            // listens for changes and can be deleted.
            IconCategoryNode categoryNode = new IconCategoryNode(registry, t);
            return new Node[]{categoryNode};
        }

        private void update() {
            Collection<String> categories = registry.getSortedCategories();
            setKeys(categories);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            update();
        }
    }
}
