/*
 * Defines how machines run against a DataObject target. Callers get an implementation through
 * getDefault from the global Lookup, then start, suspend, resume and stop machines, forward events
 * and register runtime listeners. The two concrete start overloads only fill in defaults and hand
 * off to abstract variants, so an implementation supplies the behaviour of every call.
 */
package com.dalnono.elnero.automation;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;

import java.util.Collection;

import org.openide.loaders.DataObject;
import org.openide.util.Lookup;

/**
 * Starts, pauses and stops machines on a target; getDefault never returns null.
 */
public abstract class MachineManager {

    public static MachineManager getDefault() {
        // The global Lookup is consulted on every call rather than cached, so each call made while
        // no manager is registered creates a new fallback instance.
        MachineManager manager = Lookup.getDefault().lookup(MachineManager.class);
        // Without a registered manager, a fallback is used where every call does nothing.
        if (manager == null) {
            manager = new TrivialMachineManager();
        }
        return manager;
    }

    /**
     * Hands off to the six-argument abstract start, so overriding that one method also covers this
     * overload.
     */
    public void start(DataObject target, MachineDescriptor machine, Payload payload, int iterationCount, boolean shutdownWhenComplete) throws MachineException {
        // This overload always validates before starting.
        this.start(target, machine, payload, true, iterationCount, shutdownWhenComplete);
    }
    
    /**
     * Resolves to the abstract three-argument start with validate set to true, so the result is
     * whatever the implementation gives that method.
     */
    public void start(DataObject target, MachineDescriptor machine) throws MachineException {
        // Starts with validation and no payload or iteration count given.
        this.start(target, machine, true);
    }

    /**
     * The most general start: the five-argument overload arrives here with validate fixed to true,
     * and payload, iterationCount and shutdownWhenComplete pass through unchanged.
     */
    public abstract void start(DataObject target, MachineDescriptor machine, Payload payload, boolean validate, int iterationCount, boolean shutdownWhenComplete) throws MachineException;

    /**
     * No concrete overload in this class calls this variant.
     */
    public abstract void start(DataObject target, MachineDescriptor machine, Payload payload, boolean validate) throws MachineException;
    
    public abstract void start(DataObject target, MachineDescriptor machine, boolean validate) throws MachineException;
    
    public abstract void suspend(DataObject target, MachineDescriptor machine);
    
    public abstract void resume(DataObject target, MachineDescriptor machine);

    public abstract void addMachineListener(MachineRuntimeListener listener);

    public abstract void removeMachineListener(MachineRuntimeListener listener);
    
    /**
     * Takes a graph ID and an entity selection; the two-argument handleEvent is a separate
     * abstract method, not a shortcut to this one.
     */
    public abstract void handleEvent(DataObject target, Object event, GraphID graphID, Collection<? extends ElneroEntity> selection);
    
    public abstract void handleEvent(DataObject target, Object event);
    
    public abstract void stop(DataObject target, MachineDescriptor machine);
    
    public abstract void stopAll(DataObject target);
    
    public abstract void stopAll();
    
    /**
     * Does nothing for every call, so starting a machine with it silently runs nothing.
     */
    private static class TrivialMachineManager extends MachineManager {

        /**
         * Declares MachineException but never throws it, so a caller using the fallback sees
         * neither an error nor any effect.
         */
        @Override
        public void start(DataObject target, MachineDescriptor machineDescriptor, Payload payload, boolean validate, int iterationCount, boolean shutdownWhenComplete) throws MachineException {
        }

        @Override
        public void start(DataObject target, MachineDescriptor machineDescriptor, Payload payload, boolean validate) {
        }
        
        @Override
        public void start(DataObject target, MachineDescriptor machineDescriptor, boolean validate) {
        }
        
        @Override
        public void handleEvent(DataObject target, Object event, GraphID graphID, Collection<? extends ElneroEntity> selection) {
        }

        @Override
        public void stop(DataObject target, MachineDescriptor machineDescriptor) {
        }

        @Override
        public void stopAll(DataObject target) {
        }

        @Override
        public void stopAll() {
        }

        @Override
        public void suspend(DataObject target, MachineDescriptor machineDescriptor) {
        }

        @Override
        public void handleEvent(DataObject target, Object event) {
        }

        @Override
        public void resume(DataObject target, MachineDescriptor machineDescriptor) {
        }

        /**
         * The listener is not kept, so no runtime events ever reach it through the fallback.
         */
        @Override
        public void addMachineListener(MachineRuntimeListener listener) {
        }

        @Override
        public void removeMachineListener(MachineRuntimeListener listener) {
        }
        
    }
}
