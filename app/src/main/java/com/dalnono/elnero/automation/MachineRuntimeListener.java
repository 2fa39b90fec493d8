package com.dalnono.elnero.automation;

import java.util.EventListener;

/**
 * Listener for Machine runtime events
 */
public interface MachineRuntimeListener extends EventListener {
    /**
     * Called for each progress or state change of a running machine.
     */
    void machineProgress(MachineRuntimeEvent ev);
}
