package com.dalnono.elnero.util.repository;

import java.util.List;
import java.util.Optional;

/**
 * Items are keyed by getName, which must stay stable for an item's lifetime; update and remove
 * find the stored item by that name, not by object identity. Implementations may fire events only
 * when the operation succeeds.
 */
public interface Repository<T> {

    /**
     * Returns a list of all items in the repository
     *
     * @return the list of items
     */
    List<T> getAll();

    /**
     * Returns the item with the specified name.
     *
     * @param name the name of the item
     *
     * @return the item if it is found, empty otherwise
     */
    Optional<T> get(final String name);

    /**
     * Get the unique name of the specified item in the repository.
     *
     * @param item the item
     *
     * @return the unique name of the item
     */
    String getName(final T item);

    /**
     * Get the display/user-friendly name of the specified item in the
     * repository.
     *
     * @param item the item
     *
     * @return the display name of the item
     */
    String getDisplayName(final T item);

    /**
     * Add a new item to the repository.
     * <p>
     * An exception will be raised if an item already exists in the repository
     * with the same name as the specified item.
     * </p>
     *
     * @param item the item to add
     *
     * @throws IllegalArgumentException if an item with the same name already
     *                                  exists
     */
    void add(final T item);

    /**
     * Update an item in the repository.
     *
     * @param item the item to update
     */
    void update(final T item);

    /**
     * Remove an item from the repository.
     *
     * @param item the item to remove
     */
    void remove(final T item);

    /**
     * Adds a RepositoryListener to the Repository.
     *
     * @param listener the listener to be added
     */
    void addRepositoryListener(final RepositoryListener<T> listener);


    /**
     * Removes a RepositoryListener from the Repository.
     *
     * @param listener the listener to be removed
     */
    void removeRepositoryListener(final RepositoryListener<T> listener);
}
