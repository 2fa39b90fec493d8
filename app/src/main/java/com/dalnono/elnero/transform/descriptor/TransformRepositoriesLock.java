package com.dalnono.elnero.transform.descriptor;

/**
 * The one lock shared by the transform repositories (transforms, seeds, servers and sets), so
 * that reads and writes across them never interleave.
 */
public final class TransformRepositoriesLock {
    /**
     * The guarantee holds only if every repository synchronizes on this same object.
     */
    public static final Object LOCK = new Object();

    /**
     * No instances are made; only LOCK is used.
     */
    private TransformRepositoriesLock() {
    }
}
