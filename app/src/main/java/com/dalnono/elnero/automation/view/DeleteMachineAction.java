/*
 * Deletes the machines behind the selected nodes after a single confirmation. The action is
 * enabled only when at least one node is selected and every node carries a MachineDescriptor in
 * its lookup. On Yes, each machine is removed through MachineActions.delete, which logs a failed
 * removal and lets the loop go on to the next node.
 */
package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.automation.MachineDescriptor;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;

public final class DeleteMachineAction extends MachineNodeAction {
    public DeleteMachineAction() {
        super("CTL_DeleteMachineAction");
    }
    
    @Override
    protected boolean enable(Node[] nodes) {
        if(nodes == null || nodes.length == 0)
            return false;
        
        for(Node node : nodes){
            if(!canDelete(getMachine(node)))
                return false;
        }
        
        return true;
    }
    
    private boolean canDelete(MachineDescriptor machine){
        return machine != null;
    }

    private MachineDescriptor getMachine(Node node){
        return node.getLookup().lookup(MachineDescriptor.class);
    }
    
    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/automation/resources/Delete.png";
    }

    @Override
    protected void performAction(Node[] nodes) {
        if(nodes == null || nodes.length == 0) 
            return;
            
        String toDelete;
        if(nodes.length == 1){
            toDelete = getMachine(nodes[0]).getDisplayName();
        } else {
            // For three nodes the prompt reads "Are you sure you want to delete these 3
            // machines?".
            toDelete = String.format("these %s machines", nodes.length);
        }

        String msg = String.format("Are you sure you want to delete %s?", toDelete);
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg, "Delete");
        if (NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
            for (Node node : nodes){
                MachineDescriptor machine = node.getLookup().lookup(MachineDescriptor.class);
                
                // Each lookup is checked again at deletion time, so a node without a descriptor is
                // skipped instead of being passed on.
                if(canDelete(machine))
                    MachineActions.delete(machine);
            }
        }
    }
}
