/*
 * Holds Singleton, a K that carries one value of type T fixed at construction. Its own get()
 * returns that value. Every per-node lookup K requires (get, getInt, getDouble and getBool) throws
 * UnsupportedOperationException, so the value is reachable only by callers that cast to Singleton
 * and call get().
 */
package com.dalnono.elnero.graph;

import dalrarel.A.A.K;

public class DataProviders
{
    private DataProviders()
    {
    }
    
    public static class Singleton<T> implements K
    {
        private T _t;

        public Singleton(T t)
        {
            _t = t;
        }

        
        public T get()
        {
            return _t;
        }
        
        @Override
        public Object get(Object node)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public int getInt(Object node)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public double getDouble(Object node)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public boolean getBool(Object node)
        {
            throw new UnsupportedOperationException("Not supported.");
        }
        
    }
}
