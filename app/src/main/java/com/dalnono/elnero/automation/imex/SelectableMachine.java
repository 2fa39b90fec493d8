/*
 * Pairs a machine descriptor with a changeable selection flag and orders such pairs by display
 * name.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.automation.MachineDescriptor;

public class SelectableMachine implements Comparable<SelectableMachine> {
    private final MachineDescriptor _machine;
    private boolean _selected;

    public SelectableMachine(MachineDescriptor machine, boolean isSelected) {
        _machine = machine;
        _selected = isSelected;
    }

    public MachineDescriptor getMachine() {
        return _machine;
    }

    public boolean isSelected() {
        return _selected;
    }
    
    public void setSelected(boolean isSelected) {
        _selected = isSelected;
    }
    
    /**
     * Uses case-sensitive String ordering, so "Zeta" sorts before "alpha"; a null display name on
     * either side throws a NullPointerException.
     */
    @Override
    public int compareTo(SelectableMachine o) {
        String n1 = _machine.getDisplayName();
        String n2 = o.getMachine().getDisplayName();
        return n1.compareTo(n2);
    }
}
