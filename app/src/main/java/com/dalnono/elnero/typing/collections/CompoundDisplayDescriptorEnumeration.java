/*
 * Combines several display descriptor enumerations into one read-only view. Iteration, contains
 * and name lookup search the members. The constructor reports each null member by printing a stack
 * trace through the platform's Exceptions utility, yet keeps the array unchanged, null entries
 * included.
 */
package com.dalnono.elnero.typing.collections;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.util.collections.CompoundIterator;

import java.util.Iterator;

import org.openide.util.Exceptions;

public class CompoundDisplayDescriptorEnumeration implements DisplayDescriptorEnumeration
{
    private final DisplayDescriptorEnumeration[] _collections;

    public CompoundDisplayDescriptorEnumeration(DisplayDescriptorEnumeration... collections)
    {
        for (int i = 0; i < collections.length; i++) {
            // The exception is thrown and caught at once only to log a stack trace naming the null
            // index; construction carries on.
            if(collections[i] == null)
                try
                {
                    throw new NullPointerException("DisplayDescriptorEnumeration may not be null: index=" + i);
                }
                catch(NullPointerException ex)
                {
                    Exceptions.printStackTrace(ex);
                }
        }
        _collections = collections;
    }

    public Iterator<DisplayDescriptor> iterator()
    {
        return new CompoundIterator(_collections);
    }

    public boolean contains(DisplayDescriptor pd)
    {
        for(DisplayDescriptorEnumeration collection : _collections)
            if(collection.contains(pd))
                return true;
        return false;
    }

    public DisplayDescriptor get(String name)
    {
        // Returns the first descriptor in iteration order whose name equals the argument; a null
        // name never matches.
        for(DisplayDescriptor d : this)
            if(d.getName().equals(name))
                return d;
        return null;
    }

    public boolean contains(String name)
    {
        for(DisplayDescriptor d : this)
            if(d.getName().equals(name))
                return true;
        return false;
    }
}
