/*
 * Adapts a node cursor to Iterator and Iterable, mapping each node the cursor reaches to its
 * entity through the graph's wrapper. The cursor advances in place, so iterating uses it up.
 */
package com.dalnono.elnero.graph;

import java.util.Iterator;

import dalrarel.A.A.D;
import dalrarel.A.A.E;

public class NodeCursorIterator<TNode> implements Iterator<TNode>, Iterable<TNode> {
    private E _cursor;
    private GraphStructureWrapper _wrapper;
    
    public NodeCursorIterator(D graph, E cursor) {
        this(ElneroGraphManager.getWrapper(graph), cursor);
    }

    public NodeCursorIterator(GraphStructureWrapper wrapper, E cursor) {
        _wrapper = wrapper;
        _cursor = cursor;
    }

    @Override
    public boolean hasNext() {
        return _cursor.ok();
    }

    /**
     * Reads the current node before advancing, so the first call returns the cursor's starting
     * node. The cast to TNode is unchecked.
     */
    @Override
    public TNode next() {
        TNode node = (TNode) _wrapper.entity(_cursor.node());
        _cursor.next();
        return node;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Returns itself, so a second for-each over the same instance resumes where the first one
     * stopped instead of restarting.
     */
    @Override
    public Iterator<TNode> iterator() {
        return this;
    }

    public int size(){
        return _cursor.size(); 
    }
}
