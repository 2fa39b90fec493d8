/*
 * Opens the machine editor for the selected machine, which is looked up again by name in the
 * default repository before editing.
 */
package com.dalnono.elnero.automation.view;

import org.openide.nodes.Node;

public final class EditMachineAction extends MachineNodeAction {
    public EditMachineAction() {
        super("CTL_EditMachineAction");
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/automation/resources/Edit.png";
    }

    @Override
    protected void performAction(Node[] nodes) {
        MachineActions.editMachine(getMachine(nodes).getName());
    }    
}
