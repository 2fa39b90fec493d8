/*
 * Walks a Z cursor and, for each edge, yields the link stored for it in a GraphStructureWrapper,
 * cast to TEdge. The constructor that takes a D fetches the wrapper registered with
 * ElneroGraphManager. iterator() returns this object, so it serves a single pass over the cursor.
 */
package com.dalnono.elnero.graph;

import java.util.Iterator;

import dalrarel.A.A.D;
import dalrarel.A.A.Z;

public class EdgeCursorIterator<TEdge> implements Iterator<TEdge>, Iterable<TEdge>
{
    private Z _cursor;
    private GraphStructureWrapper _wrapper;

    public EdgeCursorIterator(D graph, Z cursor)
    {
        this(ElneroGraphManager.getWrapper(graph), cursor);
    }

    public EdgeCursorIterator(GraphStructureWrapper wrapper, Z cursor)
    {
        _wrapper = wrapper;
        _cursor = cursor;
    }


    @Override
    public boolean hasNext()
    {
        return _cursor.ok();
    }

    @Override
    public TEdge next()
    {
        // The cast is unchecked because of erasure, so a wrong TEdge fails with ClassCastException
        // where the caller uses the value, not here.
        TEdge link = (TEdge)_wrapper.link(_cursor.edge());
        _cursor.next();
        return link;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Iterator<TEdge> iterator()
    {
        return this;
    }

    public int size()
    {
        return _cursor.size();
    }
}
