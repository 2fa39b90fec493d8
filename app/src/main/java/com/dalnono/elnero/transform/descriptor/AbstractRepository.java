/*
 * Keeps listeners and notifies each in registration order when a subclass reports an item added,
 * removed or changed. The list is created on the first registration, so firing before any listener
 * exists does nothing.
 */
package com.dalnono.elnero.transform.descriptor;

import java.util.LinkedList;

public class AbstractRepository {
    private LinkedList<RepositoryListener> _listeners;
    
    public void addRepositoryListener(RepositoryListener l)
    {
        if(_listeners == null)
        {
            _listeners = new LinkedList<>();
        }
        // A listener added twice is notified twice, and each remove drops one occurrence.
        _listeners.add(l);
    }
    
    public void removeRepositoryListener(RepositoryListener l)
    {
        if(_listeners != null)
        {
            _listeners.remove(l);
        }
    }
    
    protected void fireItemAdded(Object item)
    {
        if(_listeners != null)
        {
            for(RepositoryListener l : _listeners)
            {
                // Each listener gets its own event, with this repository as the source.
                l.itemAdded(new RepositoryEvent<>(this, item));
            }
        }
    }
    
    protected void fireItemRemoved(Object item)
    {
        if(_listeners != null)
        {
            for(RepositoryListener l : _listeners)
            {
                l.itemRemoved(new RepositoryEvent<>(this, item));
            }
        }
    }
    
    protected void fireItemChanged(Object item)
    {
        if(_listeners != null)
        {
            for(RepositoryListener l : _listeners)
            {
                l.itemChanged(new RepositoryEvent<>(this, item));
            }
        }
    }
}
