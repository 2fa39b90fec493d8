/*
 * Root node of the entity selection tree, named "Entities", with one CategoryNode child for each
 * category in the config. Its lookup holds the EntityConfig and the node itself. The node starts
 * selected when at least one category is selected.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.importexport.ConfigFolderNode;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class EntityConfigNode extends ConfigFolderNode{
    EntityConfigNode(EntityConfig entityConfig, EntityExistInfo existInfo) {
        this(entityConfig, new InstanceContent(), existInfo);
    }    

    private EntityConfigNode(EntityConfig entityConfig, InstanceContent ic, EntityExistInfo existInfo) {
        super(new EntitySpecChildren(entityConfig, existInfo), new AbstractLookup(ic));
        ic.add(entityConfig);
        ic.add(this);
        setName("Entities");
        // For example, two categories holding five specs in total show "2 Categories (5
        // Entities)".
        setShortDescription(entityConfig.getSelectables().size() + " Categories (" + entityConfig.getSelectableEntities().size() + " Entities)");
        setSelectedNonRecursive(entityConfig.getSelectedCategories().size() != 0);
    }
    
    private static class EntitySpecChildren extends Children.Keys<SelectableCategory>{
        private EntityExistInfo _existInfo;
        public EntitySpecChildren(EntityConfig config, EntityExistInfo existInfo){
            _existInfo = existInfo;
            // The keys are the config's category list itself, so the child order follows that
            // list.
            setKeys(config.getSelectables());
        }

        @Override
        protected Node[] createNodes(SelectableCategory cat) {
            Node n = new CategoryNode(cat, _existInfo);
            return  new Node[] {n};
        }
    }
}
