/*
 * Supplies the progress monitor registered in the global Lookup, or else a monitor whose start and
 * stop do nothing, so callers never get null.
 */
package com.dalnono.elnero.automation;

import org.openide.util.Lookup;

/**
 * Manager for progress on a Machine run
 */
public abstract class MachineProgressMonitor {
    public static MachineProgressMonitor getDefault(){
        MachineProgressMonitor monitor = Lookup.getDefault().lookup(MachineProgressMonitor.class);
        if(monitor == null){
            monitor = new None();
        }
        return monitor;
    }

    public abstract void start();

    public abstract void stop();
    
    private static class None extends MachineProgressMonitor{

        public None() {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
        
    }
}
