package com.dalnono.elnero.typing.collections;

import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads span all the wrapped collections in order; writes go to the first one only, as in
 * CompoundDisplayDescriptorCollection.
 */
public class CompoundPropertyDescriptorCollection extends CompoundPropertyDescriptorEnumeration implements PropertyDescriptorCollection
{
    public CompoundPropertyDescriptorCollection(PropertyDescriptorCollection... collections)
    {
        super(collections);
    }

    /**
     * Writes need at least one wrapped collection; every write goes to index 0 and later
     * collections are never changed here.
     */
    private PropertyDescriptorCollection first()
    {
        return (PropertyDescriptorCollection) _collections[0];
    }

    @Override
    public boolean add(PropertyDescriptor pd)
    {
        return first().add(pd);
    }

    @Override
    public boolean remove(PropertyDescriptor pd)
    {
        return first().remove(pd);
    }

    @Override
    public boolean remove(String name)
    {
        return first().remove(name);
    }

    @Override
    public void removeAll(PropertyDescriptorCollection pdc)
    {
        first().removeAll(pdc);
    }

    @Override
    public void addAll(PropertyDescriptorCollection pdc)
    {
        first().addAll(pdc);
    }

    @Override
    public int size()
    {
        // Sums the wrapped sizes, so a descriptor held by two collections counts twice.
        int size = 0;
        for (Object c : _collections)
            size += ((Collection) c).size();
        return size;
    }

    @Override
    public boolean isEmpty()
    {
        return size() == 0;
    }

    @Override
    public boolean contains(Object o)
    {
        // Null and non-descriptor objects give false without reaching the typed contains.
        return o instanceof PropertyDescriptor && contains((PropertyDescriptor) o);
    }

    /**
     * Snapshot in iteration order, so both toArray forms list the first collection's descriptors
     * before the later ones'.
     */
    private List<PropertyDescriptor> toList()
    {
        List<PropertyDescriptor> list = new ArrayList<>();
        for (PropertyDescriptor pd : this)
            list.add(pd);
        return list;
    }

    @Override
    public Object[] toArray()
    {
        return toList().toArray();
    }

    @Override
    public <T> T[] toArray(T[] a)
    {
        return toList().toArray(a);
    }

    @Override
    public boolean remove(Object o)
    {
        // Only the first collection is searched, so a descriptor held only by a later one stays
        // and this returns false.
        return o instanceof PropertyDescriptor && remove((PropertyDescriptor) o);
    }

    @Override
    public boolean containsAll(Collection<?> c)
    {
        for (Object o : c)
            if (!contains(o))
                return false;
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends PropertyDescriptor> c)
    {
        return first().addAll(c);
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        return first().removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        return first().retainAll(c);
    }

    @Override
    public void clear()
    {
        // Later collections keep their descriptors, so size() can stay above zero after clear().
        first().clear();
    }
}
