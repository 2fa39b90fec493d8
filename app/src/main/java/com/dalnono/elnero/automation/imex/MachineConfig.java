/*
 * Holds a list of machines, each with a selection flag, for import and export, and builds the tree
 * node that shows them. getSelectedMachines filters the list anew on each call. getConfigNode
 * passes a MachineExistInfo only when existence info is requested.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.importexport.Config;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;

class MachineConfig implements Config {

    private List<SelectableMachine> _machines;

    public MachineConfig(List<SelectableMachine> machines) {
        _machines = machines;
    }

    public List<SelectableMachine> getSelectableMachines() {
        return _machines;
    }

    /**
     * Returns a new list in the stored order, so changing it leaves the configuration's own list
     * untouched.
     */
    public List<SelectableMachine> getSelectedMachines() {
        List<SelectableMachine> selected = new ArrayList<>();
        for (SelectableMachine machine : _machines) {
            if (machine.isSelected()) {
                selected.add(machine);
            }
        }
        return selected;
    }

    @Override
    public Node getConfigNode(boolean showExistInfo) {
        MachineExistInfo existInfo = showExistInfo ? new MachineExistInfo() : null;
        return new MachineConfigNode(this, existInfo);
    }

    @Override
    public int getPriority() {
        return 80;
    }
}
