/*
 * Presents several display descriptor collections as one. size, isEmpty, toArray, contains,
 * iteration and name lookup cover every member, while each supported write goes only to the first
 * member. Positional List operations and containsAll throw UnsupportedOperationException. The
 * member array is stored as passed, so later changes to the members show through. An empty array
 * makes every write fail with an index error.
 */
package com.dalnono.elnero.typing.collections;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.util.collections.CompoundIterator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CompoundDisplayDescriptorCollection implements DisplayDescriptorCollection
{
    /**
     * Member order decides the order of toArray and of name lookups that return the first match.
     */
    private final DisplayDescriptorCollection[] _collections;

    public CompoundDisplayDescriptorCollection(DisplayDescriptorCollection... collections)
    {
        _collections = collections;
    }

    // Modifications are applied to the first collection only
    @Override
    public boolean add(DisplayDescriptor pd) {
        return _collections[0].add(pd);
    }

    /**
     * A descriptor held only by a later member is not removed, and contains still reports it
     * afterwards.
     */
    public boolean remove(DisplayDescriptor pd) {
        return _collections[0].remove(pd);
    }

    public void removeAll(DisplayDescriptorCollection collection) {
        _collections[0].removeAll(collection);
    }

    public void addAll(DisplayDescriptorCollection collection) {
        _collections[0].addAll(collection);
    }

    @Override
    public int size()
    {
        // Sums member sizes without removing duplicates; members of sizes 3 and 2 give 5 even if
        // one descriptor is in both.
        int size = 0;
        for(DisplayDescriptorCollection c : _collections)
            size += c.size();
        return size;
    }

    @Override
    public boolean isEmpty()
    {
        for(DisplayDescriptorCollection c : _collections)
            if(!c.isEmpty())
                return false;
        return true;
    }

    @Override
    public boolean contains(Object o)
    {
        // A null or non-descriptor argument returns false; otherwise the typed overload searches
        // each member.
        if(o instanceof DisplayDescriptor)
            return this.contains((DisplayDescriptor)o);
        return false;
    }

    @Override
    public Object[] toArray()
    {
        // Each member's array is copied at a running offset: with members of 3 and 2 elements, the
        // second lands at indices 3 and 4. Each member's toArray length must match its size, or
        // arraycopy runs past the end.
        Object[] array = new Object[this.size()];
        int index = 0;
        for(DisplayDescriptorCollection c : _collections)
        {
            Object[] cArray = c.toArray();
            copy(cArray, array, index);
            index += cArray.length;
        }

        return array;
    }

    /**
     * System.arraycopy checks element types at run time and throws ArrayStoreException if an
     * element does not fit the destination's component type.
     */
    private static <T> void copy(T[] src, T[] dest, int start)
    {
        System.arraycopy(src, 0, dest, start, src.length);
    }

    @Override
    public <T> T[] toArray(T[] a)
    {
        // The given array is filled in place, or replaced by a new array of the same type when it
        // has room for fewer than size() elements.
        int size = this.size();
        // Arrays.copyOf keeps the runtime component type of the given array; when the array is
        // longer than size, slots past size keep their old contents.
        if(a.length < size)
            a = Arrays.copyOf(a, size);
        int index = 0;
        for(DisplayDescriptorCollection c : _collections)
        {
            Object[] cArray = c.toArray();
            copy(cArray, a, index);
            index += cArray.length;
        }
        return a;
    }

    @Override
    public boolean remove(Object o)
    {
        // A null or non-descriptor argument returns false without touching any member.
        if(o instanceof DisplayDescriptor)
            return remove((DisplayDescriptor)o);
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> c)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean addAll(Collection<? extends DisplayDescriptor> c)
    {
        return _collections[0].addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends DisplayDescriptor> c)
    {
        // The index is relative to the first member only, not to the combined view.
        return _collections[0].addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        return _collections[0].removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        // Only the first member is trimmed; later members keep every element.
        return _collections[0].retainAll(c);
    }

    @Override
    public void clear()
    {
        // Later members are not cleared, so size and isEmpty can still show elements afterwards.
        _collections[0].clear();
    }

    @Override
    public DisplayDescriptor get(int index)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DisplayDescriptor set(int index, DisplayDescriptor element)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void add(int index, DisplayDescriptor element)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DisplayDescriptor remove(int index)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int indexOf(Object o)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int lastIndexOf(Object o)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ListIterator<DisplayDescriptor> listIterator()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ListIterator<DisplayDescriptor> listIterator(int index)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<DisplayDescriptor> subList(int fromIndex, int toIndex)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Iterator<DisplayDescriptor> iterator()
    {
        // get and contains by name walk this iterator, so they see every member.
        return new CompoundIterator(_collections);
    }

    public boolean contains(DisplayDescriptor pd)
    {
        // Stops at the first member that reports the descriptor.
        for(DisplayDescriptorEnumeration collection : _collections)
            if(collection.contains(pd))
                return true;
        return false;
    }

    public DisplayDescriptor get(String name)
    {
        // Linear scan that returns the first match in iteration order; a null name matches nothing
        // and gives null.
        for(DisplayDescriptor d : this)
            if(d.getName().equals(name))
                return d;
        return null;
    }

    public boolean contains(String name)
    {
        // Same scan as get; a null name gives false.
        for(DisplayDescriptor d : this)
            if(d.getName().equals(name))
                return true;
        return false;
    }

}
