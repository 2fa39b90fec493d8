/*
 * Builds the tree node for one icon category in the import/export view, with one IconNode child
 * for each SelectableIcon of that category. The node's lookup holds both the SelectableCategory
 * and the node itself, and the overridden setSelectedNonRecursive copies each change of the node's
 * checked state into that category object. As a result, the category's isSelected flag, which
 * IconConfig.getSelectedCategories filters on, always follows the node. The IconExistInfo is
 * handed down unchanged to every IconNode and is null when the config node was built without exist
 * info.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.imgfactory.icons.IconExistInfo;
import com.dalnono.elnero.importexport.ConfigFolderNode;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class IconCategoryNode extends ConfigFolderNode{
    private static final String ICONS = "Icons";
    
    IconCategoryNode(SelectableCategory category, IconExistInfo existInfo) {
        this(category, new InstanceContent(), existInfo);
    }

    private IconCategoryNode(SelectableCategory category, InstanceContent content, IconExistInfo existInfo) {
        super(new IconChildren(category, existInfo), new AbstractLookup(content));
        // The category must be in the lookup before setSelectedNonRecursive runs below, because
        // the override fetches it from the lookup and would hit a null category otherwise.
        addLookups(content, category);
        setName(category.getName());
        setShortDescription(category.getIcons().size() + " " + ICONS);
        setSelectedNonRecursive(category.isSelected());
    }

    private void addLookups(InstanceContent content, SelectableCategory category) {
        content.add(category);
        content.add(this);
    }

    @Override
    public final void setSelectedNonRecursive(Boolean sel) {
        // The category is only written when the state actually changes, so repeated calls with the
        // same value have no effect.
        if(!isSelected().equals(sel)){
            super.setSelectedNonRecursive(sel);

            SelectableCategory cat = getLookup().lookup(SelectableCategory.class);
            cat.setSelected(sel);
        }
    }

    private static class IconChildren extends Children.Keys<SelectableIcon> {
        private IconExistInfo _existInfo;

        public IconChildren(SelectableCategory category, IconExistInfo existInfo) {
            _existInfo = existInfo;
            // The keys are the category's icons as they are at construction time; icons added to
            // the category later produce no new child nodes.
            setKeys(category.getIcons());
        }

        @Override
        protected Node[] createNodes(SelectableIcon t) {
            IconNode node = new IconNode(t, _existInfo);
            return new Node[]{node};
        }
    }

    @Override
    protected boolean unselectWhenNoSelectedChildren() {
        return true;
    }
}
