/*
 * Supplies ready-made DataSource implementations: a shared empty source, proxies that read through
 * a chain of delegates, and a HashMap-backed source keyed by property descriptor.
 */
package com.dalnono.elnero.typing;

import java.util.HashMap;

/**
 * Some standard data sources.
 */
public class DataSources {
    private static DataSource EMPTY;
    
    private DataSources() {
    }
    
    /**
     * Creates the no-op source on the first call and returns that same instance afterwards. Reads
     * give null, and writes and clears are ignored.
     */
    public static DataSource empty() {
        if (EMPTY == null) {
            EMPTY = new DataSource() {
                @Override
                public Object getValue(PropertyDescriptor descriptor) {
                    return null;
                }

                @Override
                public void setValue(PropertyDescriptor descriptor, Object value) {                    
                }

                @Override
                public void clear() {
                }
            };
        }
        return EMPTY;
    }
    
    public static DataSource proxy(DataSource... sources) {
        return new Proxy(sources);
    }
    
    public static DataSource readOnlyProxy(DataSource... sources) {
        return new ReadOnlyProxy(sources);
    }
    
    /**
     * Reads ask the delegates in array order and return the first non-null value, so earlier
     * delegates shadow later ones. Writes go only to the first delegate and are dropped when there
     * is none. clear leaves the delegates untouched.
     */
    public static class Proxy implements DataSource {
        /**
         * Holds the varargs array itself, so a caller passing an array directly shares it.
         */
        protected final DataSource[] _delegates;
        public Proxy(DataSource... sources) {
            _delegates = sources;
        }
        
        @Override
        public Object getValue(PropertyDescriptor descriptor) {
            for (DataSource ds : _delegates) {
                Object value = ds.getValue(descriptor);
                if(value != null) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public void setValue(PropertyDescriptor descriptor, Object value) {
            if (_delegates.length > 0) {
                _delegates[0].setValue(descriptor, value);
            }
        }

        @Override
        public void clear() {
        }
    }
    
    /**
     * Reads work as in Proxy, and any write or clear throws UnsupportedOperationException.
     */
    public static class ReadOnlyProxy extends Proxy {
        public ReadOnlyProxy(DataSource... delegates) {
            super(delegates);
        }
        
        @Override
        public void setValue(PropertyDescriptor descriptor, Object value) {
            throw new UnsupportedOperationException("This data source is read only");
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException("This data source is read only");
        }
    }
    
    /**
     * Stores entries in the map itself, and clear is HashMap.clear. A null from getValue means
     * either no entry or a stored null.
     */
    public static class Map extends HashMap<PropertyDescriptor, Object> implements DataSource {
        @Override
        public Object getValue(PropertyDescriptor descriptor) {
            return this.get(descriptor);
        }

        @Override
        public void setValue(PropertyDescriptor descriptor, Object value) {
            this.put(descriptor, value);
        }
    }
}
