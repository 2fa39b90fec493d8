/*
 * Answers whether a machine is already in the default repository and, if so, whether the stored
 * copy is read-only. Both methods scan the whole repository with equals on every call. If the
 * repository can't be read, they log the error and report false.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;

import java.io.IOException;
import java.util.Collection;

import org.openide.util.Exceptions;

class MachineExistInfo {

    public boolean exist(MachineDescriptor machine) {
        try {
            Collection<? extends MachineDescriptor> machines = MachineRepository.getDefault().getAll();
            for (MachineDescriptor m : machines) {
                if (machine.equals(m)) {
                    return true;
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return false;
    }
    
    public boolean isReadOnly(MachineDescriptor machine){
        try {
            Collection<? extends MachineDescriptor> machines = MachineRepository.getDefault().getAll();
            for (MachineDescriptor m: machines) {
                if(machine.equals(m)){
                    // The read-only flag comes from the stored copy, not from the argument.
                    return m.isReadOnly();
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return false;
    }
}
