/*
 * Provides two F implementations that route set(key, value) into the GraphWrapper of a fixed D:
 * Link stores an ElneroLink for an H key and Entity stores an ElneroEntity for a Y key. Both go
 * through GraphWrapper.set, which writes the forward and reverse maps together. Only set(Object,
 * Object) is supported; the int, double and boolean setters throw UnsupportedOperationException.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import dalrarel.A.A.D;
import dalrarel.A.A.F;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;

public class DataAcceptors
{
    
    public static class Link implements F
    {
        private D _graph;

        public Link(D graph)
        {
            _graph = graph;
        }

        
        @Override
        public void set(Object key, Object value)
        {
            H edge = (H)key;
            ElneroLink link = (ElneroLink)value;
            ElneroGraphManager.getWrapper(_graph).set(edge, link);
        }

        @Override
        public void setInt(Object key, int value)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void setDouble(Object key, double value)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void setBool(Object key, boolean value)
        {
            throw new UnsupportedOperationException("Not supported.");
        }
        
    }
    
    
    public static class Entity implements F
    {
        private D _graph;

        public Entity(D graph)
        {
            _graph = graph;
        }

        
        @Override
        public void set(Object key, Object value)
        {
            Y node = (Y)key;
            ElneroEntity ent = (ElneroEntity)value;
            ElneroGraphManager.getWrapper(_graph).set(node, ent);
        }

        @Override
        public void setInt(Object key, int value)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void setDouble(Object key, double value)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void setBool(Object key, boolean value)
        {
            throw new UnsupportedOperationException("Not supported.");
        }
        
    }
}
