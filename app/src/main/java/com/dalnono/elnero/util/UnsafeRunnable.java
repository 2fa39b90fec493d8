package com.dalnono.elnero.util;

/**
 * A runnable whose {@code run} method may throw a checked {@link Exception}.
 */
@FunctionalInterface
public interface UnsafeRunnable
{
    /**
     * Unlike Runnable.run, this method may throw checked exceptions, so callers must handle them.
     */
    void run() throws Exception;
}
