/*
 * Error-reporting strategy for machine start-up. getDefault returns the implementation registered
 * in the global Lookup when there is one. Otherwise it falls back to Default, which only prints
 * errors and lets every run go ahead despite warnings.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineException;
import com.dalnono.elnero.automation.runtime.MachineValidationException;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

abstract class MachineErrorHandler {
    public abstract void error(MachineDescriptor machine, MachineException ex);
    public abstract boolean warn(MachineDescriptor machine, MachineValidationException ex);
    
    public static MachineErrorHandler getDefault() {
        MachineErrorHandler handler = Lookup.getDefault().lookup(MachineErrorHandler.class);
        if (handler == null) {
            handler = new Default();
        }
        return handler;
    }
    
    private static class Default extends MachineErrorHandler {
        @Override
        public void error(MachineDescriptor machine, MachineException ex) {
            Exceptions.printStackTrace(ex);
        }

        @Override
        public boolean warn(MachineDescriptor machine, MachineValidationException ex) {
            // Returning true means warnings never stop a run when no dialog-based handler is
            // registered.
            return true;
        }
    }
}
