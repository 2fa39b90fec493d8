/*
 * Carries one progress report from a running machine to listeners. The target DataObject, the
 * machine's descriptor and an optional payload are fixed at construction, while percent, message,
 * state and tick can be changed afterwards through setters.
 */
package com.dalnono.elnero.automation;

import java.util.EventObject;

import org.openide.loaders.DataObject;

/**
 * Event describing the progress and state of a running machine
 */
public class MachineRuntimeEvent extends EventObject {
    private DataObject _target;
    private MachineDescriptor _machine;
    private Payload _payload;
    private int _percent;
    private String _message;
    private RuntimeState _state;
    /**
     * percent and tick start at 0 and message at null until their setters are called.
     */
    private int _tick;

    /**
     * Shorthand for an event with no payload in the Running state.
     */
    public MachineRuntimeEvent(Object source, DataObject target, MachineDescriptor machine) {
        this(source, target, machine, null, RuntimeState.Running);
    }
    
    public MachineRuntimeEvent(Object source, DataObject target, MachineDescriptor machine, Payload payload, RuntimeState state) {
        super(source);
        _target = target;
        _machine = machine;
        _payload = payload;
        _state = state;
    }

    public DataObject getTarget() {
        return _target;
    }

    public MachineDescriptor getMachine() {
        return _machine;
    }

    public Payload getPayload() {
        return _payload;
    }

    public int getPercent() {
        return _percent;
    }

    public void setPercent(int percent) {
        _percent = percent;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public RuntimeState getState() {
        return _state;
    }

    public void setState(RuntimeState state) {
        _state = state;
    }

    public int getTick() {
        return _tick;
    }

    public void setTick(int tick) {
        _tick = tick;
    }
}
