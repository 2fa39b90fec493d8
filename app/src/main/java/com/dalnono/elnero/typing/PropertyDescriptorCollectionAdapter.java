/*
 * Presents a DisplayDescriptorEnumeration as a read-only PropertyDescriptorCollection that answers
 * name lookups and iteration by forwarding to the wrapped enumeration. Iteration goes through the
 * nested IteratorAdapter, which casts each DisplayDescriptor to PropertyDescriptor as it is
 * returned. Every mutating method of the collection throws UnsupportedOperationException. So do
 * size, isEmpty, toArray and the Object-based and generic Collection methods, so callers can rely
 * only on iterator, get and the two typed contains overloads.
 */
package com.dalnono.elnero.typing;

import java.util.Collection;
import java.util.Iterator;

class PropertyDescriptorCollectionAdapter implements PropertyDescriptorCollection
{
    /**
     * The wrapped enumeration; nothing here copies it, so lookups and iteration reflect whatever
     * it holds when they run.
     */
    private DisplayDescriptorEnumeration _delegate;
    
    public PropertyDescriptorCollectionAdapter(DisplayDescriptorEnumeration delegate)
    {
        _delegate = delegate;
    }
    
    @Override
    public Iterator<PropertyDescriptor> iterator()
    {
        // Each call wraps whatever iterator the enumeration hands out, changing only the element
        // type it reports.
        return new IteratorAdapter(_delegate.iterator());
    }

    @Override
    public boolean add(PropertyDescriptor e)
    {
        // Throws whatever the argument; writes are refused through every add, remove, addAll and
        // removeAll overload of this collection.
        throw new UnsupportedOperationException("Collection is read-only.");
    }

    @Override
    public boolean remove(PropertyDescriptor property)
    {
        throw new UnsupportedOperationException("Collection is read-only.");
    }

    @Override
    public boolean remove(String property)
    {
        throw new UnsupportedOperationException("Collection is read-only.");
    }

    @Override
    public void removeAll(PropertyDescriptorCollection properties)
    {
        throw new UnsupportedOperationException("Collection is read-only.");
    }

    @Override
    public void addAll(PropertyDescriptorCollection properties)
    {
        throw new UnsupportedOperationException("Collection is read-only.");
    }

    @Override
    public boolean contains(PropertyDescriptor property)
    {
        // Membership is decided by name alone, so any descriptor sharing a name with an entry
        // counts as contained; a null argument throws NullPointerException at getName.
        return _delegate.contains(property.getName());
    }

    @Override
    public PropertyDescriptor get(String name)
    {
        return _delegate.get(name);
    }

    @Override
    public boolean contains(String o)
    {
        return _delegate.contains(o);
    }

    @Override
    public int size()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isEmpty()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean contains(Object o)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Object[] toArray()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T> T[] toArray(T[] a)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean remove(Object o)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean containsAll(Collection<?> c)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean addAll(Collection<? extends PropertyDescriptor> c)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void clear()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    /**
     * Adapts the enumeration's iterator lazily, converting one element per call to next.
     */
    private static class IteratorAdapter implements Iterator<PropertyDescriptor>
    {
        private Iterator<DisplayDescriptor> _delegate;

        public IteratorAdapter(Iterator<DisplayDescriptor> delegate)
        {
            _delegate = delegate;
        }

        @Override
        public boolean hasNext()
        {
            return _delegate.hasNext();
        }

        @Override
        public PropertyDescriptor next()
        {
            // Throws ClassCastException when the enumeration yields a DisplayDescriptor that is
            // not a PropertyDescriptor; the failure surfaces at this call, not when the iterator
            // is created.
            return (PropertyDescriptor)_delegate.next();
        }

        @Override
        public void remove()
        {
            // Forwards removal to the underlying iterator, so whether it succeeds, and whether it
            // alters the wrapped enumeration, depends on that iterator rather than on the
            // collection's read-only methods.
            _delegate.remove();
        }
    }
}
