/*
 * Turns Z cursors into Java Iterables. sourceNodes and targetNodes walk a cursor and yield
 * edge.X() or edge.V() for each edge it visits, and parents and children apply these to n.M() and
 * n.G() of a node. parentEntities and childEntities run the same walk inside EntityIterator, which
 * maps each Y to an ElneroEntity through the GraphWrapper found for n.H(). Each iterator's
 * iterator() returns the object itself and advances the cursor it was given, so a second for-each
 * continues from where the first stopped rather than restarting.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.ElneroEntity;

import java.util.Iterator;

import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;

public final class Cursors
{
    private Cursors()
    {
    }

    
    public static Iterable<Y> sourceNodes(Z ec)
    {
        return new SourceIterator(ec);
    }
    
    public static Iterable<Y> targetNodes(Z ec)
    {
        return new TargetIterator(ec);
    }
    
    public static Iterable<Y> parents(Y n)
    {
        return sourceNodes(n.M());
    }
    
    public static Iterable<Y> children(Y n)
    {
        return targetNodes(n.G());
    }

    
    
    /**
     * The wrapper is looked up once, when this method is called; entities are then read one at a
     * time as the iterator advances.
     */
    public static Iterable<ElneroEntity> parentEntities(Y n)
    {
        GraphWrapper graph = ElneroGraphManager.getWrapper(n.H());

        return new EntityIterator(graph, new SourceIterator(n.M()));
    }
    
    public static Iterable<ElneroEntity> childEntities(Y n)
    {
        GraphWrapper graph = ElneroGraphManager.getWrapper(n.H());

        return new EntityIterator(graph, new TargetIterator(n.G()));
    }

    
    
    
    private static class EntityIterator implements Iterator<ElneroEntity>, Iterable<ElneroEntity>
    {
        private Iterator<Y> _nodes;
        private GraphWrapper _wrapper;

        public EntityIterator(GraphWrapper graph, Iterator<Y> contactNodes)
        {
            _nodes = contactNodes;
            _wrapper = graph;
        }

        @Override
        public boolean hasNext()
        {
            return _nodes.hasNext();
        }

        @Override
        public ElneroEntity next()
        {
            Y node = _nodes.next();
            return _wrapper.entity(node);
        }
        
        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("Not supported.");
        }
        
        @Override
        public Iterator<ElneroEntity> iterator()
        {
            return this;
        }

    }   
    
    private static abstract class EdgeCursorIterator implements Iterator<Y>, Iterable<Y>
    {
        private Z _ec;

        public EdgeCursorIterator(Z ec)
        {
            _ec = ec;
        }

        @Override
        public boolean hasNext()
        {
            return _ec.ok();
        }

        @Override
        public Y next()
        {
            Y node = node(_ec.edge());
            _ec.next();
            return node;
        }
        
        /**
         * Chooses which end of the edge is yielded: SourceIterator returns edge.X(), which
         * GraphStructureWrapper.source also treats as the source, and TargetIterator returns
         * edge.V().
         */
        protected abstract Y node(H edge);

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public Iterator<Y> iterator()
        {
            return this;
        }

    }
    
    private static class SourceIterator extends EdgeCursorIterator
    {
        public SourceIterator(Z contactNodes)
        {
            super(contactNodes);
        }
        
        @Override
        protected Y node(H edge)
        {
            return edge.X();
        }
    }
    
    private static class TargetIterator extends EdgeCursorIterator
    {
        public TargetIterator(Z contactNodes)
        {
            super(contactNodes);
        }
        
        @Override
        protected Y node(H edge)
        {
            return edge.V();
        }
    }

}
