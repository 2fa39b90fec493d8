package com.dalnono.elnero.util.repository;

import java.util.EventObject;

/**
 * Carries the item that was added, changed or removed. The source is the repository that fired
 * the event.
 */
public class RepositoryEvent<T> extends EventObject {

    private final T _item;

    public RepositoryEvent(Object source, T item) {
        super(source);
        _item = item;
    }

    public T getItem() {
        return _item;
    }
}
