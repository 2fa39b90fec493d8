/*
 * Keeps DisplayInformation entries in insertion order in a linked list and adds lookups by name,
 * while every Collection method passes straight through to that list. Name lookups scan from the
 * front, so when a name repeats, the entry added first is the one found.
 */
package com.dalnono.elnero.core;

import com.dalnono.elnero.util.StringUtilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class DisplayInformationCollection implements Collection<DisplayInformation>
{
    private LinkedList<DisplayInformation> _list = new LinkedList<>();

    /**
     * Wraps the pair in a new DisplayInformation and appends it without checking the name, so the
     * same name can appear more than once.
     */
    public void add(String name, String text)
    {
        add(new DisplayInformation(name, text));
    }

    /**
     * Linear scan in insertion order; returns null when no entry's name matches, as for an empty
     * collection.
     */
    public DisplayInformation get(String name)
    {
        for (DisplayInformation di : this)
        {
            if (StringUtilities.areEqual(di.getName(), name))
            {
                return di;
            }
        }
        return null;
    }

    /**
     * Same names and texts in the same order; null counts as an empty collection.
     */
    public boolean isCopy(DisplayInformationCollection other)
    {
        if (other == null)
        {
            return isEmpty();
        }
        // Equal sizes let the parallel walk below call it.next() once per entry without running
        // past the end of other.
        if (size() != other.size())
        {
            return false;
        }
        Iterator<DisplayInformation> it = other.iterator();
        for (DisplayInformation di : this)
        {
            DisplayInformation o = it.next();
            // Names and values are compared position by position, so the same entries in a
            // different order give false.
            if (!StringUtilities.areEqual(di.getName(), o.getName()) || !StringUtilities.areEqual(di.getValue(), o.getValue()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by name through get, unlike contains(Object), which asks the list to match whole
     * entries.
     */
    public boolean contains(String name)
    {
        return (get(name) != null);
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
    public Iterator<DisplayInformation> iterator()
    {
        return _list.iterator();
    }

    @Override
    public Object[] toArray()
    {
        return _list.toArray();
    }

    @Override
    public <T> T[] toArray(T[] ts)
    {
        return _list.toArray(ts);
    }

    @Override
    public boolean add(DisplayInformation e)
    {
        return _list.add(e);
    }

    @Override
    public boolean remove(Object o)
    {
        return _list.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> clctn)
    {
        return _list.containsAll(clctn);
    }

    @Override
    public boolean addAll(Collection<? extends DisplayInformation> clctn)
    {
        return _list.addAll(clctn);
    }

    @Override
    public boolean removeAll(Collection<?> clctn)
    {
        return _list.removeAll(clctn);
    }

    @Override
    public boolean retainAll(Collection<?> clctn)
    {
        return _list.retainAll(clctn);
    }

    @Override
    public void clear()
    {
        _list.clear();
    }
}
