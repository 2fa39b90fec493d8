/*
 * Callback that receives an Automaton together with its old and new State.
 */
package com.dalnono.elnero.automation.runtime;

import java.util.EventListener;

interface AutomatonListener extends EventListener {
    void stateChanged(Automaton automaton, State oldState, State newState);
}
