/*
 * Chains several iterables into one iterator, walking them in argument order and opening the next
 * one only when the current one is used up.
 */
package com.dalnono.elnero.typing.collections;

import java.util.Iterator;

public class CompoundIterator<T> implements Iterator<T>
{
    private Iterable<T>[] _collections;
    private int _currentIndex = 0;
    private Iterator<T> _currentIterator;

    public CompoundIterator(Iterable<T>... collections)
    {
        _collections = collections;

        // With no iterables the current iterator stays null, so hasNext reports false.
        if(_collections.length > 0)
            _currentIterator = _collections[0].iterator();
    }

    @Override
    public boolean hasNext()
    {
        if (_currentIterator == null)
        {
            return false;
        }

        if (_currentIterator.hasNext())
        {
            return true;
        }

        // Skips empty iterables; for ([], [a]) the index moves to 1 before returning true.
        while (_currentIndex < _collections.length - 1)
        {
            _currentIndex++;
            _currentIterator = _collections[_currentIndex].iterator();

            if (_currentIterator.hasNext())
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public T next()
    {
        return _currentIterator.next();
    }

    @Override
    public void remove()
    {
        _currentIterator.remove();
    }
}
