/*
 * Base state holder for elements, starting in Idle. setState notifies each registered
 * AutomatonListener with the old and new state, but only when the value actually changes.
 */
package com.dalnono.elnero.automation.runtime;

import java.util.LinkedList;

abstract class StateSupport implements Automaton {
    private State _state = State.Idle;
    private LinkedList<AutomatonListener> _listeners;

    /**
     * Listeners run while this object's lock is held, because fireStateChange is called from
     * inside this synchronized method.
     */
    protected synchronized void setState(State newState) {
        if (_state != newState) {
            State oldState = _state;
            _state = newState;
            fireStateChange(oldState, newState);
        }
    }

    public boolean isReady() {
        return getState() == State.Ready;
    }

    public boolean isBusy() {
        return getState() == State.Busy;
    }

    public boolean isCompleted() {
        return getState() == State.Completed;
    }

    /**
     * Only Failed and Completed count as done here; Cancelled does not.
     */
    public boolean isDone() {
        return isFailed() || isCompleted();
    }

    public boolean isFailed() {
        return getState() == State.Failed;
    }

    public State getState() {
        return _state;
    }

    public synchronized void addAutomatonListener(AutomatonListener listener) {
        if (_listeners == null) {
            _listeners = new LinkedList<AutomatonListener>();
        }
        _listeners.add(listener);
    }

    /**
     * The list is dropped once it empties, so fireStateChange skips its loop until a listener is
     * added again.
     */
    public synchronized void removeAutomatonListener(AutomatonListener listener) {
        if (_listeners != null) {
            _listeners.remove(listener);
            if (_listeners.isEmpty()) {
                _listeners = null;
            }
        }
    }

    /**
     * Not synchronized itself; listeners are called in the order they were registered.
     */
    protected void fireStateChange(State oldState, State newState) {
        if (_listeners != null) {
            for (AutomatonListener l : _listeners) {
                l.stateChanged(this, oldState, newState);
            }
        }
    }
}
