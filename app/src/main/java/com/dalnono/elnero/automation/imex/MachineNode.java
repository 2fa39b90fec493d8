/*
 * Shows one selectable machine as a leaf node with a check state. The node's lookup holds the
 * SelectableMachine and the node itself, and every change of the check state is copied into that
 * SelectableMachine. When existInfo reports the machine as already present, the display name gets
 * a prefix, and read-only machines also have checking disabled.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.importexport.ConfigNode;

import java.awt.Image;

import org.openide.nodes.Children;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class MachineNode extends ConfigNode {
    private boolean _isCheckEnabled = true;

    public MachineNode(SelectableMachine machine, MachineExistInfo existInfo) {
        this(machine, new InstanceContent(), existInfo);
    }
    
    private MachineNode(SelectableMachine machine, InstanceContent content, MachineExistInfo existInfo) {
        super(Children.LEAF, new AbstractLookup(content));
        // The lookup must hold the selectable before setSelectedNonRecursive runs below, because
        // that method fetches the selectable from the lookup.
        addLookups(content, machine);
        
        String displayName = machine.getMachine().getDisplayName();
        if (existInfo != null && existInfo.exist(machine.getMachine())) {
            if (existInfo.isReadOnly(machine.getMachine())) {
                displayName = "<read-only> " + displayName;
                _isCheckEnabled = false;
            } else {
                displayName = "<exist> " + displayName;
            }
        }
        setDisplayName(displayName);
        setShortDescription(machine.getMachine().getDescription());
        setSelectedNonRecursive(machine.isSelected());
    }
    
    public boolean isCheckEnabled() {
        return _isCheckEnabled;
    }
    
    private void addLookups(InstanceContent content, SelectableMachine machine) {
        content.add(machine);
        content.add(this);
    }

    @Override
    public final void setSelectedNonRecursive(Boolean selected) {
        // Acts only when the state really changes, so setting the same value neither notifies the
        // superclass again nor rewrites the selectable.
        if(!isSelected().equals(selected)){
            super.setSelectedNonRecursive(selected);
            SelectableMachine selectable = getLookup().lookup(SelectableMachine.class);
            selectable.setSelected(selected);
        }
    }
    
    @Override
    public Image getIcon(int i) {
        return ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/Robot.png", true);
    }
}
