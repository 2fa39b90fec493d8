/*
 * Wraps one value in an adapter that implements K and hands it back only through get(), while
 * every keyed lookup (get, getInt, getDouble, getBool) throws UnsupportedOperationException. The
 * outer class cannot be instantiated and only groups such adapters.
 */
package com.dalnono.elnero.graph;

import dalrarel.A.A.K;

public class DataProviders {
    private DataProviders() {
    }

    public static class Singleton<T> implements K {
        private T _t;
        
        public Singleton(T t) {
            _t = t;
        }
        
        public T get() {
            return _t;
        }

        /**
         * Keyed access is refused whatever the argument, so callers must use get() with no
         * argument.
         */
        public Object get(Object o) {
            throw new UnsupportedOperationException("Not supported.");
        }

        public int getInt(Object o) {
            throw new UnsupportedOperationException("Not supported.");
        }

        public double getDouble(Object o) {
            throw new UnsupportedOperationException("Not supported.");
        }

        public boolean getBool(Object o) {
            throw new UnsupportedOperationException("Not supported.");
        }      
    }
}
