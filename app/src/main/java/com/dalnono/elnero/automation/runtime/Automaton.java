/*
 * Package-private contract for a runtime unit that is initialized from a Payload, started with an
 * AutomationContext and can be cancelled. It reports its State through the ready, busy, done,
 * completed and failed queries, accepts AutomatonListener registrations and exposes its Action.
 */
package com.dalnono.elnero.automation.runtime;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.InitializationContext;
import com.dalnono.elnero.automation.Payload;

interface Automaton {
    void start(AutomationContext ioContext) throws MachineRuntimeException;
    void cancel();
    boolean isReady();
    boolean isBusy();
    boolean isDone();
    boolean isCompleted();
    boolean isFailed();
    State getState();

    void addAutomatonListener(AutomatonListener listener);
    void removeAutomatonListener(AutomatonListener listener);

    InitializationContext initialize(Payload payload);
    Action getAction();
}
