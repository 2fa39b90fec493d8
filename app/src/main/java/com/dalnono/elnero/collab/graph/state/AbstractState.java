/*
 * One step of a state machine. The machine injects itself through setStateMachine before calling
 * run. The state then uses the helpers here to choose its successor, report progress through the
 * machine's callback and pass errors back to the machine. deinit is called on the outgoing state
 * when the machine switches away, and an end state tells the machine that its run has finished.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;

public abstract class AbstractState<TStateMachine extends AbstractStateMachine> {

    /**
     * Set by the machine before run. The helpers below dereference it, so they cannot be used
     * before then.
     */
    private AbstractStateMachine _states;
    private final boolean _isEndState;

    public AbstractState() {
        this(false);
    }

    public AbstractState(boolean isEndState) {
        _isEndState = isEndState;
    }

    void setStateMachine(AbstractStateMachine sm) {
        _states = sm;
    }

    /**
     * Unchecked cast to the machine type that the subclass declares.
     */
    protected final TStateMachine getStateMachine() {
        return (TStateMachine) _states;
    }

    protected void setNextState(AbstractState state) {
        getStateMachine().setNextState(state);
    }

    /**
     * To go to the next state, call setNextState and return. Report errors by
     * calling handleError, which records the error and moves to the fallback state.
     */
    protected abstract void run();

    protected void deinit() {
    }

    /**
     * When the current state is an end state at the end of a run pass, the machine wakes the
     * thread waiting in run.
     */
    final boolean isEndState() {
        return _isEndState;
    }

    protected final ConnectionInitiationCallback getCallback() {
        return _states.getCallback();
    }

    protected final boolean isCancelled() {
        return getCallback().isCancelled();
    }

    protected final void progress(LogMessageLevel level, String message, int percent) {
        getCallback().progress(level, message, percent);
    }

    protected final void progress(LogMessageLevel level, String message) {
        getCallback().progress(level, message);
    }

    protected final void debug(String message) {
        _states.debug(message);
    }

    protected final void handleError(Exception e, AbstractState fallback) {
        _states.handleError(e, fallback);
    }
}
