/*
 * Shows one category of an icon registry as a folder whose children are one IconNode per icon in
 * that category, in the order given by sorting the wrapped icons. The node and its IconChildren
 * hold the same registry and category name. The children read the icon list when created and again
 * on each attach, and while attached they reload it on any property change fired by an
 * IconLayerRegistryWrapper. Deleting the category is allowed only for such a wrapper, and it
 * removes the icons the wrapper reports for the category before the node itself is destroyed.
 */
package com.dalnono.elnero.customicons.nodes;

import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.WrappedRegistryIcon;
import com.dalnono.elnero.importexport.ConfigFolderNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

import org.openide.actions.DeleteAction;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class IconCategoryNode extends ConfigFolderNode {
    private IconRegistry _iconRegistry;
    private String _category;

    IconCategoryNode(IconRegistry iconRegistry, String category) {
        this(iconRegistry, category, new InstanceContent());
    }

    private IconCategoryNode(IconRegistry iconRegistry, String category, InstanceContent content) {
        // The children and lookup must reach the superclass constructor before any field is set,
        // so the InstanceContent is created by the public constructor and filled only afterwards.
        super(new IconChildren(iconRegistry, category), new AbstractLookup(content));
        _iconRegistry = iconRegistry;
        _category = category;
        // Publishes the node itself in its own lookup.
        addLookups(content);
        setName(category);
    }

    public String getCategory() {
        return _category;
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
        // Categories built from the resource registry hold a different registry type, so they are
        // never deletable.
        return _iconRegistry instanceof IconLayerRegistryWrapper;
    }
    
    @Override
    public void destroy() throws IOException {
        try {
            // For a wrapper this list is already filtered to its discovered or non-discovered
            // icons, so only those are removed.
            List<RegistryIcon> icons = _iconRegistry.getIcons(_category);
            for(RegistryIcon icon : icons) {
                _iconRegistry.remove(icon);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        super.destroy();
    }      

    @Override
    public Action[] getActions(boolean context) {
        return new Action[] {SystemAction.get(DeleteAction.class)};
    }

    private static class IconChildren extends Children.Keys<WrappedRegistryIcon> implements PropertyChangeListener {
        private final IconRegistry _iconRegistry;
        private final String _category;

        public IconChildren(IconRegistry iconRegistry, String category) {
            _iconRegistry = iconRegistry;
            _category = category;

            // Setting keys here gives the children content even before the first attach; addNotify
            // reads them again.
            update();
        }

        @Override
        protected void addNotify() {
            update();

            // Only the wrapper is observed; for any other registry the keys are a snapshot taken
            // at construction and at each attach.
            if (_iconRegistry instanceof IconLayerRegistryWrapper) {
                ((IconLayerRegistryWrapper) _iconRegistry).addPropertyChangeListener(this);
            }
        }

        @Override
        protected void removeNotify() {
            if (_iconRegistry instanceof IconLayerRegistryWrapper) {
                ((IconLayerRegistryWrapper) _iconRegistry).removePropertyChangeListener(this);
            }
            // Clearing the keys releases the child nodes while nothing displays them.
            setKeys(Collections.EMPTY_SET);
        }

        @Override
        protected Node[] createNodes(WrappedRegistryIcon t) {
            IconNode iconNode = new IconNode(t);
            return new Node[]{iconNode};
        }

        private void update() {
            List<RegistryIcon> icons = new ArrayList<>(_iconRegistry.getIcons(_category));
            final List<WrappedRegistryIcon> nodeIcons = new ArrayList<>();
            for (RegistryIcon icon : icons) {
                nodeIcons.add(new WrappedRegistryIcon(icon));
            }
            // Sorting requires WrappedRegistryIcon to be Comparable and makes child order
            // independent of the order the registry returns.
            Collections.sort(nodeIcons);
            setKeys(nodeIcons);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any property change, whatever its name, triggers a full reload of this category's
            // icons.
            update();
        }
    }
}
