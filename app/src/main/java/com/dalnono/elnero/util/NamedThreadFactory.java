package com.dalnono.elnero.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates daemon threads named after the pool, e.g. "Resource Icons-1".
 */
public class NamedThreadFactory implements ThreadFactory {

    /**
     * Numbering starts at 1 for each factory. Daemon threads never keep the JVM from exiting.
     */
    private final String _name;
    private final AtomicInteger _count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        _name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, _name + "-" + _count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
