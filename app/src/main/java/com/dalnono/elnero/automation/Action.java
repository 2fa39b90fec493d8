/*
 * Contract for one automation step, initialized with a payload, then started and reporting a new
 * payload or a failure through its callback.
 */
package com.dalnono.elnero.automation;

public interface Action {
    String getName();
    String getSimpleName();
    void start(AutomationContext ctx, Payload payload, Callback callback);
    void cancel();
    InitializationContext initialize(Payload payload);
    MachineInput getInputDescriptor();
    
    public static interface Callback {
        void completed(Payload newPayload);
        void failed(String msg, Exception ex);
    }
}
