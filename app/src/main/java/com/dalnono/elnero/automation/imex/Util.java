/*
 * Wraps machine descriptors as selectable entries, preselecting every one that is not read-only,
 * and returns them in a new list sorted by display name.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.automation.MachineDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class Util {
    public static List<SelectableMachine> createSelectables(Collection<? extends MachineDescriptor> machines) {
        List<SelectableMachine> selectables = new ArrayList<>();
        for (MachineDescriptor machine : machines) {
            selectables.add(new SelectableMachine(machine, !machine.isReadOnly()));
        }
        Collections.sort(selectables);
        return selectables;
    }
}
