/*
 * Exception carrying an array of error strings, passed unchanged to the MachineException
 * constructor.
 */
package com.dalnono.elnero.automation.runtime;

import com.dalnono.elnero.automation.MachineException;

public class MachineValidationException extends MachineException {
    public MachineValidationException(String [] errors) {
        super(errors);
    }
}
