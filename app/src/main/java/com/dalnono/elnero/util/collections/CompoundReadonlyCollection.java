/*
 * Presents several collections as one by looping over the stored array on every call, so size,
 * emptiness and membership reflect the parts' current contents. Parts are visited in constructor
 * order. Iteration goes through a CompoundIterator built over the same array. Both toArray forms
 * copy each part's own toArray result at a running offset.
 */
package com.dalnono.elnero.util.collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/**
 * Read-only view that concatenates the given collections without copying them, so changes to the
 * underlying collections show through. Mutators return false or do nothing instead of throwing.
 */
public class CompoundReadonlyCollection<T> implements Collection<T>
{
    private Collection<T>[] _collections;
    
    public CompoundReadonlyCollection(Collection<T>... collections)
    {
        // The varargs array reference is stored as given, so an explicitly passed array stays
        // shared with the caller.
        _collections = collections;
    }

    @Override
    public int size()
    {
        // Sums the parts' sizes; for example, parts of 2 and 3 elements give 5.
        int size = 0;
        for(Collection<T> c : _collections)
        {
            size += c.size();
        }
        return size;
    }

    @Override
    public boolean isEmpty()
    {
        // Stops at the first non-empty part; with no parts the loop is skipped and true is
        // returned.
        for(Collection<T> c : _collections)
        {
            if(!c.isEmpty())
                return false;
        }
        return true;
    }

    @Override
    public boolean contains(Object o)
    {
        // Returns at the first part that contains o, leaving later parts unqueried; each part's
        // own contains decides equality.
        for(Collection<T> c : _collections)
        {
            if(c.contains(o))
                return true;
        }
        return false;
    }

    @Override
    public Iterator<T> iterator()
    {
        final Iterator<T> it = new CompoundIterator<T>(_collections);
        return new Iterator<T>()
        {
            @Override
            public boolean hasNext()
            {
                return it.hasNext();
            }

            @Override
            public T next()
            {
                return it.next();
            }

            @Override
            public void remove()
            {
            }
        };
    }

    @Override
    public Object[] toArray()
    {
        // The result is sized from size() first and each part is copied at a running offset, so
        // elements keep the order of the collections.
        Object[] a = new Object[size()]; 
        int offest = 0;
        for(Collection<T> c : _collections)
        {
            Object[] cArray = c.toArray();
            copy(cArray, a, offest);
            offest += cArray.length;
        }
        return a;
    }
    
    /**
     * System.arraycopy throws IndexOutOfBoundsException unless dst has room for source.length
     * elements from offset.
     */
    private static <T> void copy(T[] source, T[] dst, int offset)
    {
        System.arraycopy(source, 0, dst, offset, source.length);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A> A[] toArray(A[] a)
    {
        int size = size();
        // A new array of the same component type is made only when the given one is too short;
        // otherwise the caller's array is filled in place.
        if(a.length < size)
            a = (A[]) Array.newInstance(a.getClass().getComponentType(), size);
        int offest = 0;
        for(Collection<T> c : _collections)
        {
            Object[] cArray = c.toArray();
            copy(cArray, a, offest);
            offest += cArray.length;
        }
        // For example, 3 elements in a length-5 array set a[3] to null and leave a[4] untouched.
        if(a.length > offest)
            a[offest] = null;
        return a;
    }

    @Override
    public boolean add(T t)
    {
        return false;
    }

    @Override
    public boolean remove(Object o)
    {
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> clctn)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean addAll(Collection<? extends T> clctn)
    {
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> clctn)
    {
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> clctn)
    {
        return false;
    }

    @Override
    public void clear()
    {
    }
}
