/*
 * Pluggable driver that starts, stops, suspends and resumes a MachineRuntime and routes named
 * events to it. getDefault resolves the implementation from the global Lookup, so the working
 * runner is registered elsewhere. When none is registered, a fallback is returned whose every
 * method throws UnsupportedOperationException.
 */
package com.dalnono.elnero.automation.runtime;

import com.dalnono.elnero.automation.Payload;

import org.openide.loaders.DataObject;
import org.openide.util.Lookup;

public abstract class MachineRunner {
    public abstract boolean handleEvent(MachineRuntime machine, Object eventName, Object eventParam);

    public static MachineRunner getDefault() {
        // The lookup runs on each call and is not cached, so a runner registered later is found by
        // the next call.
        MachineRunner runner = Lookup.getDefault().lookup(MachineRunner.class);
        if(runner == null)
            runner = new TrivialMachineRunner();

        return runner;
    }

    /**
     * Gives callers a non-null runner even when none is registered; the failure surfaces only when
     * one of its operations is actually invoked.
     */
    private static class TrivialMachineRunner extends MachineRunner {

        @Override
        public boolean handleEvent(MachineRuntime machine, Object eventName, Object eventParam) {
            throw new UnsupportedOperationException("No Machine Runner registered.");
        }

        @Override
        public void start(MachineRuntime runtime, DataObject target, Payload payload) {
            throw new UnsupportedOperationException("No Machine Runner registered.");
        }

        @Override
        public void stop(MachineRuntime runtime) {
            throw new UnsupportedOperationException("No Machine Runner registered.");
        }

        @Override
        public void suspend(MachineRuntime runtime) {
            throw new UnsupportedOperationException("No Machine Runner registered.");
        }

        @Override
        public void resume(MachineRuntime runtime) {
            throw new UnsupportedOperationException("No Machine Runner registered.");
        }
    }

    public abstract void start(MachineRuntime runtime, DataObject target, Payload payload) throws MachineRuntimeException;
    public abstract void stop(MachineRuntime runtime);

    public abstract void suspend(MachineRuntime runtime);

    public abstract void resume(MachineRuntime runtime);
}
