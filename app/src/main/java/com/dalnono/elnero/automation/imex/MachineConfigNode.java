/*
 * Builds the tree node for the machine configuration: a folder node named after the Machines
 * folder, with one child node per selectable machine. Its lookup exposes both the configuration
 * and the node itself. The folder starts checked when at least one machine is selected.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.importexport.ConfigFolderNode;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class MachineConfigNode extends ConfigFolderNode {
    MachineConfigNode(MachineConfig config, MachineExistInfo existInfo) {
        this(config, new InstanceContent(), existInfo);
    }
    
    /**
     * The public constructor creates the InstanceContent and passes it in, so the same content
     * backs the lookup handed to super and can still be filled once super has returned.
     */
    private MachineConfigNode(MachineConfig config, InstanceContent content, MachineExistInfo existInfo){
        super(new MachineChildren(config, existInfo), new AbstractLookup(content));
        addLookups(content, config);
        setName(MachineEntry.DefaultFolder);
        setShortDescription(config.getSelectableMachines().size() + " Machines");
        setSelectedNonRecursive(!config.getSelectedMachines().isEmpty());
    }
    
    private void addLookups(InstanceContent content, MachineConfig config){
        content.add(config);
        content.add(this);
    }

    private static class MachineChildren extends Children.Keys<SelectableMachine> {
        private MachineExistInfo _existInfo;

        public MachineChildren(MachineConfig machineConfig, MachineExistInfo existInfo) {
            _existInfo = existInfo;
            setKeys(machineConfig.getSelectableMachines());
        }

        @Override
        protected Node[] createNodes(SelectableMachine m) {
            MachineNode machineNode = new MachineNode(m, _existInfo);
            return new Node[]{machineNode};
        }
    }
}
