/*
 * Builds the root node of the icon import/export tree, named "Icons", with one IconCategoryNode
 * child per SelectableCategory of the IconConfig. The IconConfig and the node itself are put into
 * the node's lookup. The node starts out checked when at least one category is selected, and the
 * IconExistInfo, possibly null, is passed on to each category node.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.imgfactory.icons.IconExistInfo;
import com.dalnono.elnero.importexport.ConfigFolderNode;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class IconConfigNode extends ConfigFolderNode {

    IconConfigNode(IconConfig iconConfig, IconExistInfo existInfo) {
        this(iconConfig, new InstanceContent(), existInfo);
    }

    private IconConfigNode(IconConfig iconConfig, InstanceContent content, IconExistInfo existInfo) {
        super(new CategoryChildren(iconConfig, existInfo), new AbstractLookup(content));
        addLookups(content, iconConfig);
        setName("Icons");
        // The description counts all offered categories, not only the selected ones.
        setShortDescription(iconConfig.getSelectableCategories().size() + " Categories");
        setSelectedNonRecursive(!iconConfig.getSelectedCategories().isEmpty());
    }

    private void addLookups(InstanceContent content, IconConfig iconConfig) {
        content.add(iconConfig);
        content.add(this);
    }

    private static class CategoryChildren extends Children.Keys<SelectableCategory> {

        private IconExistInfo _existInfo;

        public CategoryChildren(IconConfig iconConfig, IconExistInfo existInfo) {
            _existInfo = existInfo;
            // Keys are taken once from the config's category list; categories added to it later
            // get no nodes.
            setKeys(iconConfig.getSelectableCategories());
        }

        @Override
        protected Node[] createNodes(SelectableCategory t) {
            IconCategoryNode node = new IconCategoryNode(t, _existInfo);
            return new Node[]{node};
        }
    }
}
