/*
 * Carries one notification from a MachineRuntime to its progress listeners. It is either a state
 * transition, a Busy message with an optional percentage, or a Waiting timer tick. Every shorter
 * constructor delegates to the six-argument one and fills unused slots with -1 for progress and 0
 * for tick. Listeners therefore tell the kinds apart by the state values and these fill values.
 */
package com.dalnono.elnero.automation.runtime;

import java.util.EventObject;

/**
 * Progress/state change event.
 *
 */
class MachineProgressEvent extends EventObject {
    private State _newState;
    private State _oldState;
    private String _message;
    private int _progress;
    private int _tick;
    
    public MachineProgressEvent(MachineRuntime source, State oldState, State newState, String message, int progress, int tick) {
        super(source);
        _newState = newState;
        _oldState = oldState;
        _message = message;
        _progress = progress;
        _tick = tick;
    }

    /**
     * Old and new state are both Busy, so this reports progress without any transition.
     */
    public MachineProgressEvent(MachineRuntime source, String message, int percent) {
        this(source, State.Busy, State.Busy, message, percent, 0);
    }

    public MachineProgressEvent(MachineRuntime source, String message) {
        this(source, State.Busy, State.Busy, message, -1, 0);
    }

    /**
     * Both states are Waiting and the message is null, so only the tick carries information.
     */
    public MachineProgressEvent(MachineRuntime source, int tick) {
        this(source, State.Waiting, State.Waiting, null, -1, tick);
    }

    public MachineProgressEvent(MachineRuntime source, State oldState, State newState, String message) {
        this(source, oldState, newState, message, -1, 0);
    }
    
    public MachineProgressEvent(MachineRuntime source, State oldState, State newState) {
        this(source, oldState, newState, null, -1, 0);
    }

    public State getNewState() {
        return _newState;
    }

    public State getOldState() {
        return _oldState;
    }

    public String getMessage() {
        return _message;
    }

    /**
     * Returns the percentage given at construction, or -1 when the event was built without one.
     */
    public int getProgressTick() {
        return _progress;
    }
    
    public int getTimerTick() {
        return _tick;
    }
}
