/*
 * Callback that a MachineRuntime invokes synchronously for each progress event it fires.
 */
package com.dalnono.elnero.automation.runtime;

import java.util.EventListener;

/**
 * Listener interface.
 *
 */
interface MachineProgressListener extends EventListener {
    void machineProgress(MachineProgressEvent evt);
}
