package com.dalnono.elnero.transform.runner.api;

/**
 * The object an adapter run waits on until its asynchronous runners are done: they call notify()
 * on it (holding its lock) when the transform completes. cancel() wakes the waiter too.
 */
public class TransformDoneMutex {

    public synchronized void cancel() {
        // notifyAll, so every thread waiting on this object wakes.
        notifyAll();
    }
}
