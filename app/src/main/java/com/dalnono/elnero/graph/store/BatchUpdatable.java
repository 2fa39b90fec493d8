package com.dalnono.elnero.graph.store;

/**
 * An interface for marking objects that can be batch updated. This object has a
 * method for marking the beginning and end of a batch update.
 * 
 */
public interface BatchUpdatable<T> {

    /**
     * Marks the beginning of a batch update.
     */
    void beginUpdate();

    /**
     * Marks the end of a batch update.
     */
    void endUpdate();

    /**
     * Marks the end of a batch update, supplying additional information about
     * the batch operation.
     *
     * @param info A data object holding extra information about the
     * batch-update that can be used to augment an observers knowledge about
     * what is being modified.
     */
    void endUpdate(T info);
}
