/*
 * Builds the folder node for the mapping group in the import/export tree, with one leaf
 * MappingNode for each SelectableMapping of the config, all sharing the same existence info.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.importexport.ConfigFolderNode;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class MappingConfigNode extends ConfigFolderNode {
    MappingConfigNode(MappingConfig mappingConfig, MappingExistInfo existInfo) {
        // The InstanceContent is created here so the private constructor can hand the same
        // instance to the superclass lookup and then fill it through addLookups once super has
        // returned.
        this(mappingConfig, new InstanceContent(), existInfo);
    }

    private MappingConfigNode(MappingConfig mappingConfig, InstanceContent content, MappingExistInfo existInfo) {
        super(new MappingChildren(mappingConfig, existInfo), new AbstractLookup(content));
        addLookups(content, mappingConfig);
        setName("Tabular Mappings");
        // Counts every offered mapping, checked or not, e.g. "3 Tabular Mappings".
        setShortDescription(mappingConfig.getSelectableMappings().size() + " Tabular Mappings");
        // The folder starts checked when at least one mapping is selected, and unchecked when none
        // is.
        setSelectedNonRecursive(!mappingConfig.getSelectedMappings().isEmpty());
    }

    private void addLookups(InstanceContent content, MappingConfig mappingConfig) {
        content.add(mappingConfig);
        content.add(this);
    }

    private static class MappingChildren extends Children.Keys<SelectableMapping> {
        private final MappingExistInfo _existInfo;

        public MappingChildren(MappingConfig mappingConfig, MappingExistInfo existInfo) {
            _existInfo = existInfo;
            // The keys are the config's own SelectableMapping objects in list order, which Util
            // leaves sorted by name.
            setKeys(mappingConfig.getSelectableMappings());
        }

        @Override
        protected Node[] createNodes(SelectableMapping mapping) {
            MappingNode mappingNode = new MappingNode(mapping, _existInfo);
            return new Node[]{mappingNode};
        }
    }
    
}
