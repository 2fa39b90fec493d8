/*
 * Holds property descriptors in insertion order in a LinkedList and implements both the name-based
 * PropertyDescriptorCollection operations and the standard Collection ones on it. Name lookups
 * scan from the head and stop at the first match, while the Collection methods pass straight to
 * the list, so duplicates are kept exactly as added.
 */
package com.dalnono.elnero.typing;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class PropertyDescriptorList implements PropertyDescriptorCollection
{
    private LinkedList<PropertyDescriptor> _list;

    public PropertyDescriptorList()
    {
        _list = new LinkedList<PropertyDescriptor>();
    }
    

    @Override
    public Iterator<PropertyDescriptor> iterator()
    {
        // Hands out the list's own iterator, so removing through it changes this collection
        // directly.
        return _list.iterator();
    }

    @Override
    public boolean add(PropertyDescriptor e)
    {
        return _list.add(e);
    }

    @Override
    public boolean remove(PropertyDescriptor property)
    {
        return _list.remove(property);
    }

    @Override
    public boolean remove(String name)
    {
        // Removes only the first descriptor whose name equals the argument: with two entries named
        // "x", one remains and true is returned. Reaching an element that is null or has a null
        // name throws NullPointerException.
        Iterator<PropertyDescriptor> it = _list.iterator();
        while(it.hasNext())
        {
            if(it.next().getName().equals(name))
            {
                it.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeAll(PropertyDescriptorCollection properties)
    {
        // Removes one equal occurrence per element of the argument, matching by equals rather than
        // by name.
        for(PropertyDescriptor prop : properties)
        {
            remove(prop);
        }
    }

    @Override
    public void addAll(PropertyDescriptorCollection properties)
    {
        // Appends in the argument's iteration order without checking for names already present.
        for(PropertyDescriptor prop : properties)
        {
            add(prop);
        }
    }

    @Override
    public boolean contains(PropertyDescriptor property)
    {
        return _list.contains(property);
    }

    @Override
    public PropertyDescriptor get(String name)
    {
        // Linear scan that returns the first match in insertion order, or null when no name
        // matches.
        for(PropertyDescriptor prop : _list)
        {
            if(prop.getName().equals(name))
            {
                return prop;
            }
        }
        return null;
    }

    @Override
    public boolean contains(String name)
    {
        // True when any stored descriptor has this name, whether or not it equals any other
        // descriptor.
        return get(name) != null;
    }

    @Override
    public int size()
    {
        return _list.size();
    }

    @Override
    public boolean isEmpty()
    {
        return _list.isEmpty();
    }

    @Override
    public boolean contains(Object o)
    {
        return _list.contains(o);
    }

    @Override
    public Object[] toArray()
    {
        return _list.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a)
    {
        return _list.toArray(a);
    }

    @Override
    public boolean remove(Object o)
    {
        return _list.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c)
    {
        return _list.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends PropertyDescriptor> c)
    {
        return _list.addAll(c);
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        return _list.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        return _list.retainAll(c);
    }

    @Override
    public void clear()
    {
        _list.clear();
    }
}
