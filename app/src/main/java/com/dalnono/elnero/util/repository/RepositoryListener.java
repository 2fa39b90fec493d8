package com.dalnono.elnero.util.repository;

import java.util.EventListener;

/**
 * Callbacks may run on whichever thread changed the repository, not necessarily the event thread.
 */
public interface RepositoryListener<T> extends EventListener {
    /**
     * Called whenever an item is added to the repository
     * 
     * @param evt the event containing the item
     */
    void onItemAdded(final RepositoryEvent<T> evt);

    /**
     * Called whenever an item is changed in the repository
     * 
     * @param evt the event containing the item
     */
    void onItemChanged(final RepositoryEvent<T> evt);

    /**
     * Called whenever an item is removed from the repository
     * 
     * @param evt the event containing the item
     */
    void onItemRemoved(final RepositoryEvent<T> evt);
}
