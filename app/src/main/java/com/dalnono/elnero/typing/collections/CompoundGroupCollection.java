/*
 * Joins several group collections into a read-only view: add and remove always throw
 * UnsupportedOperationException, while get and contains ask each member in array order.
 */
package com.dalnono.elnero.typing.collections;

import com.dalnono.elnero.typing.Group;
import com.dalnono.elnero.typing.GroupCollection;
import com.dalnono.elnero.util.collections.CompoundIterator;

import java.util.Iterator;

public class CompoundGroupCollection implements GroupCollection
{
    private final GroupCollection[] _groups;

    public CompoundGroupCollection(GroupCollection... groups)
    {
        _groups = groups;
    }

    public void add(Group group)
    {
        throw new UnsupportedOperationException("Collection is read-only.");
    }

    public void remove(Group group)
    {
        throw new UnsupportedOperationException("Collection is read-only.");
    }

    public Group get(String name)
    {
        Group g;
        // A name found in several members resolves to the earliest member's group; with members A
        // and B both holding "x", A's group is returned.
        for(GroupCollection collection : _groups)
            if((g = collection.get(name)) != null)
                return g;
        return null;
    }

    public Iterator<Group> iterator()
    {
        return new CompoundIterator(_groups);
    }

    public boolean contains(String name)
    {
        for(GroupCollection collection : _groups)
            if(collection.contains(name))
                return true;
        return false;
    }

}
