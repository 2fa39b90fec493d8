/*
 * Tree node for one category in the import/export selection tree, with one EntitySpecNode child
 * for each entity spec in the category. Its lookup holds the SelectableCategory and the node
 * itself. When the selection changes, both the node state and the category's flag are updated, so
 * the model that export and import read stays in line with the tree.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.importexport.ConfigFolderNode;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class CategoryNode extends ConfigFolderNode {
    CategoryNode(SelectableCategory cat, EntityExistInfo existInfo) {
        this(cat, new InstanceContent(), existInfo);
    }    

    /**
     * The InstanceContent is created by the public constructor so it can back the lookup passed to
     * super, and it is filled only after super returns.
     */
    private CategoryNode(SelectableCategory cat, InstanceContent ic, EntityExistInfo existInfo) {
        super(new EntitySpecChildren(cat, existInfo), new AbstractLookup(ic));
        ic.add(cat);
        ic.add(this);
        setName(cat.getName());
        // For example, a category holding three specs shows "3 Entities".
        setShortDescription(cat.size() + " Entities");        
        setSelectedNonRecursive(cat.isSelected());
    }
    
    @Override
    public void setSelectedNonRecursive(Boolean selected) {
        // Acts only when the state changes, which also prevents redundant writes to the category
        // flag.
        if(!isSelected().equals(selected)) {
            super.setSelectedNonRecursive(selected);
            getLookup().lookup(SelectableCategory.class).setSelected(selected);
        }
    }

    @Override
    protected boolean unselectWhenNoSelectedChildren() {
        return false;
    }
    
    private static class EntitySpecChildren extends Children.Keys<SelectableEntitySpec>{
        private EntityExistInfo _existInfo;
        public EntitySpecChildren(SelectableCategory cat, EntityExistInfo existInfo){
            _existInfo = existInfo;
            // The category is itself the key list, so there is one child node for each spec, in
            // list order.
            setKeys(cat);
        }

        @Override
        protected Node[] createNodes(SelectableEntitySpec spec) {
            Node n = new EntitySpecNode(spec, _existInfo);
            return  new Node[] {n};
        }
    }
}
