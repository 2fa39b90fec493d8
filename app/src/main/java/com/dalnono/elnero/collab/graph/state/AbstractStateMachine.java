/*
 * Drives AbstractState objects one after another. run installs the callback, passes the start
 * state to setNextState and blocks until an end state finishes; it then rethrows any recorded
 * error unless the user cancelled. A state chains to the next by calling setNextState inside its
 * run. That request is only stored, and runState's loop picks it up after run returns. handleError
 * keeps the first error and forces a move to the given error state. A compare-and-set flag makes a
 * concurrent second run call return without running.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.util.NormalException;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractStateMachine<TState extends AbstractState, TException extends Exception> {

    private static final Logger LOGGER = Logger.getLogger(AbstractStateMachine.class.getName());
    private ConnectionInitiationCallback _cb;
    /**
     * Separate monitor for the run thread's wait and the end-state notify, apart from the monitor
     * used by the synchronized methods.
     */
    private final Object _waitLock = new String();
    private TState _next;
    private TState _current;
    private TState _previous;
    private boolean _busy = false;
    private TException _lastError;
    /**
     * True whenever no run is in progress. run clears it, and it is set again when an end state
     * completes or run exits.
     */
    private AtomicBoolean _done = new AtomicBoolean(true);
    private AtomicBoolean _stateMachineRunning = new AtomicBoolean(false);

    public AbstractStateMachine(TState start) {
        _current = start;
    }

    protected abstract void handleException(Exception ex);

    /**
     * Returns false when the callback reports cancellation at the end. A caller skipped because
     * another run is active gets the same result from its own cb, which is never installed.
     */
    protected boolean run(TState start, ConnectionInitiationCallback cb) throws TException {
        if (_stateMachineRunning.compareAndSet(false, true)) {
            try {
                _done.set(false);
                _cb = cb;
                _lastError = null;
                try {
                    setNextState(start);
                    debug("State machine running - waiting");
                    synchronized (_waitLock) {
                        // The loop guards against spurious wakeups, waiting until runState
                        // finishes with an end state current.
                        while (!_done.get()) {
                            _waitLock.wait();
                        }
                    }
                    debug("State machine run completed");

                    // A recorded error is dropped when the user cancelled, so cancellation ends
                    // quietly with a false return.
                    if (_lastError != null) {
                        if (!_cb.isCancelled()) {
                            throw _lastError;
                        }
                    }
                } catch (InterruptedException ex) {
                    // An interrupt of the waiting thread counts as a cancel and is not rethrown.
                    debug("Interrupted exception, user cancelled");
                }
            } finally {
                _done.set(true);
                _stateMachineRunning.set(false);
            }
        }

        return !cb.isCancelled();
    }

    synchronized void setNextState(TState state) {
        // After a cancel only an end state may be entered, and any other request becomes a "User
        // cancelled" error through handleException. The check is skipped once an error is
        // recorded, so the error path can still reach its fallback.
        if (_lastError == null && _cb.isCancelled()) {
            if (!state.isEndState()) {
                handleException(new CollaborationException("User cancelled", false));
                return;
            }
        }

        debug("setting next state to " + getName(state));
        _next = state;
        // While a state runs, _busy is true and the request is only stored for runState's loop. A
        // recorded error bypasses this and runs the state at once, nested inside the current call.
        if (_lastError != null || !_busy) {
            state = _next;
            _next = null;
            runState(state);
        }
    }

    private synchronized void runState(TState state) {
        try {
            _busy = true;
            // Each pass calls deinit on the outgoing state, then wires up and runs the new one.
            // The loop repeats while that run queued a successor, and exceptions from run go to
            // handleException instead of escaping.
            do {
                _next = null;
                if (_current != null) {
                    _current.deinit();
                }
                _previous = _current;
                _current = state;
                state.setStateMachine(this);
                onStateChanged(_previous, _current);
                debug("running state");
                try {
                    state.run();
                } catch (Exception ex) {
                    handleException(ex);
                }

                state = _next;
            } while (_next != null);
            _busy = false;
        } finally {
            // Placed in finally so an exception from deinit or onStateChanged still releases the
            // waiting run call when an end state is current.
            if (_current.isEndState()) {
                synchronized (_waitLock) {
                    _done.set(true);
                    _waitLock.notifyAll();
                }
            }
        }
    }

    protected void onStateChanged(TState previous, TState current) {
    }

    public synchronized TState getCurrentState() {
        return _current;
    }

    /**
     * Only the first error is kept for run to rethrow; later ones are just logged. Stack traces
     * are shown unless the user cancelled, in which case the error is logged only at INFO.
     */
    protected synchronized void handleError(TException e, TState errorState) {
        if (_lastError == null) {
            debug(String.format("handling error: %s - %s", e.getClass().getSimpleName(), e.getMessage()));
            _lastError = e;
        } else {
            debug(String.format("A new error was set while already dealing with %s. New error: %s", _lastError.getClass().getSimpleName(), e.toString()));
        }

        if (_cb == null || !_cb.isCancelled()) {
            NormalException.showStackTrace(e);
        } else {
            LOGGER.log(Level.INFO, e.getMessage(), e);
        }
            
        setNextState(errorState);
    }

    ConnectionInitiationCallback getCallback() {
        return _cb;
    }

    /**
     * Prefixes each message with the machine and state names, for example
     * "ConnectionController-StateDisconnecting: running state". It relies on the callback that run
     * installs.
     */
    void debug(String message) {
        String machine = getClass().getSimpleName();
        String state = getName(getCurrentState());
        getCallback().debug(String.format("%s-%s: %s", machine, state, message));
    }

    private String getName(TState state) {
        return (state == null) ? "null" : state.getClass().getSimpleName();
    }
}
