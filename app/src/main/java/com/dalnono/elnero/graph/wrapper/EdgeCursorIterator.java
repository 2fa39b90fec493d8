package com.dalnono.elnero.graph.wrapper;

import com.dalnono.elnero.core.LinkID;

import java.util.Iterator;

import dalrarel.A.A.Z;

/**
 * Walks an edge cursor once and gives the LinkID of each edge, read through the wrapper.
 */
class EdgeCursorIterator implements Iterator<LinkID>, Iterable<LinkID> {
    private final GraphStructureWrapper _wrapper;
    private final Z _cursor;

    EdgeCursorIterator(GraphStructureWrapper wrapper, Z cursor) {
        _wrapper = wrapper;
        _cursor = cursor;
    }

    @Override
    public boolean hasNext() {
        return _cursor.ok();
    }

    @Override
    public LinkID next() {
        // Reads the current edge before moving on.
        LinkID linkID = _wrapper.linkID(_cursor.D());
        _cursor.next();
        return linkID;
    }

    @Override
    public Iterator<LinkID> iterator() {
        // Returns itself, so it can be walked only once; a second for-each resumes where the first
        // stopped.
        return this;
    }
}
