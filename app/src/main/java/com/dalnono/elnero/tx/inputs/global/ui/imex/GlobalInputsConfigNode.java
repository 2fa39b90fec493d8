/*
 * Folder node grouping all global inputs of a config under "Transform Inputs", with one
 * GlobalInputNode child per selectable input. The same exist info is handed to every child, so
 * preview marking is consistent across the tree.
 */
package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.importexport.ConfigFolderNode;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class GlobalInputsConfigNode extends ConfigFolderNode {
    GlobalInputsConfigNode(GlobalInputsConfig config, GlobalInputsExistInfo existInfo) {
        this(config, new InstanceContent(), existInfo);
    }

    private GlobalInputsConfigNode(GlobalInputsConfig config, InstanceContent content, GlobalInputsExistInfo existInfo) {
        super(new GlobalInputsChildren(config, existInfo), new AbstractLookup(content));
        addLookups(content, config);

        this.setName("Transform Inputs");
        // Example: three inputs with none selected show "3 Inputs" and an unchecked folder.
        this.setShortDescription(config.getSelectableGlobalInputs().size() + " Inputs");
        this.setSelectedNonRecursive(!config.getSelectedGlobalInputs().isEmpty());
    }

    private void addLookups(InstanceContent content, GlobalInputsConfig config) {
        content.add(config);
        content.add(this);
    }

    private static class GlobalInputsChildren extends Children.Keys<SelectableGlobalInput> {
        private final GlobalInputsExistInfo _existInfo;

        public GlobalInputsChildren(GlobalInputsConfig config, GlobalInputsExistInfo existInfo) {
            _existInfo = existInfo;
            // The keys are the selectable inputs themselves, so each child node wraps and updates
            // that same shared object.
            this.setKeys(config.getSelectableGlobalInputs());
        }

        @Override
        protected Node[] createNodes(SelectableGlobalInput input) {
            GlobalInputNode node = new GlobalInputNode(input, _existInfo);
            return new Node[]{
                node
            };
        }
    }
}
