package com.dalnono.elnero.util.repository;

/**
 * Lambda-friendly listener: add, remove and change events all go to onItemEvent.
 */
@FunctionalInterface
public interface FunctionalRepositoryListener<T> extends RepositoryListener<T> {

    /**
     * Called whenever the repository items are changed: added, removed or
     * changed
     *
     * @param evt the event containing the item
     */
    void onItemEvent(final RepositoryEvent<T> evt);

    /**
     * Called whenever an item is removed from the repository
     *
     * @param evt the event containing the item
     */
    @Override
    default void onItemRemoved(final RepositoryEvent<T> evt) {
        onItemEvent(evt);
    }

    /**
     * Called whenever an item is changed in the repository
     *
     * @param evt the event containing the item
     */
    @Override
    default void onItemChanged(final RepositoryEvent<T> evt) {
        onItemEvent(evt);
    }

    /**
     * Called whenever an item is added to the repository
     *
     * @param evt the event containing the item
     */
    @Override
    default void onItemAdded(final RepositoryEvent<T> evt) {
        onItemEvent(evt);
    }
}
