/*
 * Abstract per-machine timing hook with start and stop calls, looked up from the global Lookup.
 * When no implementation is registered, getDefault falls back to a no-op keeper that ignores its
 * arguments.
 */
package com.dalnono.elnero.automation.runtime;

import com.dalnono.elnero.automation.AutomationContext;

import org.openide.util.Lookup;

abstract class TimeKeeper {
    public static TimeKeeper getDefault() {
        // A fresh NullTimeKeeper is built on each call that finds nothing, so callers never
        // receive null.
        TimeKeeper keeper = Lookup.getDefault().lookup(TimeKeeper.class);
        if (keeper == null) {
            keeper = new NullTimeKeeper();
        }
        return keeper;
    }
    
    public abstract void start(MachineRuntime machine, AutomationContext ctx);
    
    public abstract void stop(MachineRuntime machine);
    
    private static class NullTimeKeeper extends TimeKeeper {
        @Override
        public void start(MachineRuntime machine, AutomationContext ctx) {}

        @Override
        public void stop(MachineRuntime machine) {}
    }
}
