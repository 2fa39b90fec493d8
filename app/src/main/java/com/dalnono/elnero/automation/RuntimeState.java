package com.dalnono.elnero.automation;

/**
 * State of a Machine component during runtime
 */
public enum RuntimeState{
    /**
     * Running is the state a new MachineRuntimeEvent starts in.
     */
    Running,
    Paused,
    Completed,
    Failed,
    Cancelled,
    Waiting;
}
