package com.dalnono.elnero.typing.serializer;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide map from file store index to archive path, read by the attachment transforms
 * while a graph is written or read. Callers hold lock() around setPaths and the (de)serializing,
 * and unlock() in a finally block.
 */
public class AttachmentsPathRegistry
{
    private static final ReentrantLock LOCK = new ReentrantLock();
    /**
     * Volatile so a thread reading after setPaths sees the new map; the map is stored as given,
     * not copied.
     */
    private static volatile Map<Integer, String> _paths;

    public static void lock()
    {
        LOCK.lock();
    }

    public static void unlock()
    {
        // Must run on the thread that called lock(); ReentrantLock throws
        // IllegalMonitorStateException otherwise.
        LOCK.unlock();
    }

    public static Map<Integer, String> getPaths()
    {
        return _paths;
    }

    public static void setPaths(Map<Integer, String> paths)
    {
        _paths = paths;
    }
}
