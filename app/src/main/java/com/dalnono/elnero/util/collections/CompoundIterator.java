/*
 * Walks several Iterables in order by keeping one live iterator. hasNext moves on to the next
 * source whenever the current one is used up. next and remove act on whichever iterator is
 * current, so hasNext must be called before next to cross from one source into the next.
 */
package com.dalnono.elnero.util.collections;

import java.util.Iterator;

/**
 * Iterates over several iterables one after the other.
 */
public class CompoundIterator<T> implements Iterator<T> {
    private Iterable<T>[] _collections;
    private int _currentIndex = 0;
    private Iterator<T> _currentIterator;

    public CompoundIterator(Iterable<T>... collections) {
        _collections = collections;
        if(_collections.length > 0) {
            _currentIterator = _collections[0].iterator();
        }
    }

    @Override
    public boolean hasNext() {
        if(_currentIterator == null) {
            return false;
        }
        
        if(_currentIterator.hasNext()) {
            return true;
        }

        // Empty sources are skipped inside this loop, and the index only grows, so used-up sources
        // are never revisited.
        while(_currentIndex < _collections.length - 1) {
            _currentIndex++;
            _currentIterator = _collections[_currentIndex].iterator();
            if(_currentIterator.hasNext()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public T next() {
        return _currentIterator.next();
    }

    @Override
    public void remove() {
        _currentIterator.remove();
    }
}
