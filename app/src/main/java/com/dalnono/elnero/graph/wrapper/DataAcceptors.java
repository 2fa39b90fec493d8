package com.dalnono.elnero.graph.wrapper;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.util.BulkStatusDisplayer;

import dalrarel.A.A.D;
import dalrarel.A.A.F;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;

/**
 * DataAcceptors that report loading progress for links and entities.
 */
public class DataAcceptors
{
    /**
     * Accepts link values during a graph load and only advances the progress display; the graph
     * and the cast link are never stored.
     */
    public static class Link implements F
    {
        private D _graph;
        private final BulkStatusDisplayer _statusDisplayer = new BulkStatusDisplayer("Loading links (%d)");
        private int _count = 0;

        public Link(D graph)
        {
            _graph = graph;
        }

        /**
         * Each call counts as one loaded link; the first argument is cast to H and the second to
         * ElneroLink, so other types throw ClassCastException.
         */
        @Override
        public void set(Object o, Object o1)
        {
            H edge = (H) o;
            ElneroLink link = (ElneroLink) o1;
            
            _statusDisplayer.increment();
        }

        /**
         * Only object values are accepted; the int, double and boolean setters all throw.
         */
        @Override
        public void setInt(Object o, int i)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void setDouble(Object o, double d)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void setBool(Object o, boolean bln)
        {
            throw new UnsupportedOperationException("Not supported.");
        }
    }
    
    /**
     * Accepts entity values during a graph load and only advances the progress display, in the
     * same way as Link.
     */
    public static class Entity implements F
    {
        private D _graph;
        private final BulkStatusDisplayer _statusDisplayer = new BulkStatusDisplayer("Loading entities (%d)");
        private int _count = 0;

        public Entity(D graph)
        {
            _graph = graph;
        }

        /**
         * Each call counts as one loaded entity; the first argument must be a Y and the second a
         * ElneroEntity, or the cast throws.
         */
        @Override
        public void set(Object o, Object o1)
        {
            Y node = (Y) o;
            ElneroEntity entity = (ElneroEntity) o1;
            
            _statusDisplayer.increment();
        }

        @Override
        public void setInt(Object o, int i)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void setDouble(Object o, double d)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void setBool(Object o, boolean bln)
        {
            throw new UnsupportedOperationException("Not supported.");
        }
    }
}
