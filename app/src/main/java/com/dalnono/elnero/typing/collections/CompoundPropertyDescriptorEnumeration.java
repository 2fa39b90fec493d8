/*
 * Joins several property descriptor enumerations into one view. contains and get ask each member
 * in array order through the member's own methods and stop at the first hit.
 */
package com.dalnono.elnero.typing.collections;

import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorEnumeration;
import com.dalnono.elnero.util.collections.CompoundIterator;

import java.util.Iterator;

public class CompoundPropertyDescriptorEnumeration implements PropertyDescriptorEnumeration
{
    /**
     * Protected, so subclasses can read or replace the member array.
     */
    protected PropertyDescriptorEnumeration[] _collections;

    public CompoundPropertyDescriptorEnumeration(PropertyDescriptorEnumeration... collections)
    {
        // Rejects an empty argument list up front; an explicitly passed null array fails here with
        // NullPointerException on length.
        if(collections.length == 0)
            throw new IllegalArgumentException("At least one collection needs to be specified");
        _collections = collections;
    }

    public Iterator<PropertyDescriptor> iterator()
    {
        return new CompoundIterator(_collections);
    }

    public boolean contains(PropertyDescriptor pd)
    {
        for(PropertyDescriptorEnumeration collection : _collections)
            if(collection.contains(pd))
                return true;
        return false;
    }

    public boolean contains(String name)
    {
        for(PropertyDescriptorEnumeration collection : _collections)
            if(collection.contains(name))
                return true;
        return false;
    }

    public PropertyDescriptor get(String name)
    {
        PropertyDescriptor g;
        // The first member returning non-null wins, so earlier members shadow later ones that hold
        // the same name.
        for(PropertyDescriptorEnumeration collection : _collections)
            if((g = collection.get(name)) != null)
                return g;
        return null;
    }

}
