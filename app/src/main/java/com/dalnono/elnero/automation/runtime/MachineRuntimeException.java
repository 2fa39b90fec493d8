/*
 * Failure raised while starting or running a machine, carrying only a text message.
 */
package com.dalnono.elnero.automation.runtime;

import com.dalnono.elnero.automation.MachineException;

public class MachineRuntimeException extends MachineException {
    public MachineRuntimeException(String message) {
        super(message);
    }
}
