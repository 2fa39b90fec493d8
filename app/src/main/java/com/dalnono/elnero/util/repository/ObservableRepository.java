/*
 * Generic base for Repository implementations that handles listener registration and notification.
 * Subclasses call the fire methods after changing their items, and each fire builds one
 * RepositoryEvent with this repository as source, shared by every listener.
 */
package com.dalnono.elnero.util.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class ObservableRepository<T> implements Repository<T> {

    /**
     * Synchronized so listeners can be added and removed from several threads; a listener
     * registered twice is notified twice.
     */
    private final List<RepositoryListener<T>> listeners = Collections.synchronizedList(new LinkedList<>());

    @Override
    public void addRepositoryListener(final RepositoryListener<T> listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeRepositoryListener(final RepositoryListener<T> listener) {
        this.listeners.remove(listener);
    }

    protected void fireItemAdded(final T item) {
        RepositoryEvent<T> event = createEvent(item);
        getListeners().forEach((listener) -> listener.onItemAdded(event));
    }

    protected void fireItemRemoved(final T item) {
        RepositoryEvent<T> event = createEvent(item);
        getListeners().forEach((listener) -> listener.onItemRemoved(event));
    }

    protected void fireItemChanged(final T item) {
        RepositoryEvent<T> event = createEvent(item);
        getListeners().forEach((listener) -> listener.onItemChanged(event));
    }

    private RepositoryEvent<T> createEvent(final T item) {
        return new RepositoryEvent<>(this, item);
    }

    /**
     * The snapshot is taken under the list's lock, and listeners run outside it, so a listener may
     * unregister itself during a fire. An exception thrown by a listener stops notification of the
     * ones after it.
     */
    private List<RepositoryListener<T>> getListeners() {
        List<RepositoryListener<T>> listenersCopy;
        synchronized (this.listeners) {
            listenersCopy = new ArrayList<>(this.listeners);
        }

        return listenersCopy;
    }
}
