/*
 * Listener registry for repositories with untyped items: subclasses call the fire methods, each of
 * which wraps the item in one RepositoryEvent with this repository as source and notifies the
 * registered listeners in the order they were added.
 */
package com.dalnono.elnero.util.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public class AbstractRepository {
    /**
     * The synchronized list allows registration from several threads; a listener added twice is
     * notified twice, and one remove drops one occurrence.
     */
    private final List<RepositoryListener> _listeners = Collections.synchronizedList(new LinkedList<RepositoryListener>());

    public void addRepositoryListener(RepositoryListener listener) {
        _listeners.add(listener);
    }

    public void removeRepositoryListener(RepositoryListener listener) {
        _listeners.remove(listener);
    }

    protected void fireItemAdded(Object item) {
        RepositoryEvent event = new RepositoryEvent(this, item);
        for (RepositoryListener listener : getListeners()) {
            listener.onItemAdded(event);
        }
    }

    protected void fireItemRemoved(Object item) {
        RepositoryEvent event = new RepositoryEvent(this, item);
        for (RepositoryListener listener : getListeners()) {
            listener.onItemRemoved(event);
        }
    }

    protected void fireItemChanged(Object item) {
        RepositoryEvent event = new RepositoryEvent(this, item);
        for (RepositoryListener listener : getListeners()) {
            listener.onItemChanged(event);
        }
    }

    /**
     * The copy is made under the list's own lock, as iterating a synchronized list requires.
     * Notifying over the copy lets a listener add or remove listeners during a fire; a listener
     * removed mid-fire still receives that event.
     */
    private List<RepositoryListener> getListeners() {
        List<RepositoryListener> listeners;
        synchronized (_listeners) {
            listeners = new ArrayList<>(_listeners);
        }
        return listeners;
    }
}
