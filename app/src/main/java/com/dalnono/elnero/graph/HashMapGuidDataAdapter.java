/*
 * Adapts a HashMap keyed by Guid subtypes to the K and F interfaces. The Object-typed get and set
 * forward to the typed get and put. keys and size read the live map, and every int, double and
 * boolean accessor throws UnsupportedOperationException.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.Guid;

import java.util.HashMap;

import dalrarel.A.A.F;
import dalrarel.A.A.K;

public class HashMapGuidDataAdapter<ID extends Guid, T> implements K, F {
    private final HashMap<ID, T> _map;
    
    public HashMapGuidDataAdapter() {
        _map = new HashMap<ID, T>();
    }
            
    public int size() {
        return _map.size();
    }
    
    public Iterable<ID> keys() {
        return _map.keySet();
    }

    /**
     * After erasure the cast checks only against Guid, so a non-Guid argument throws
     * ClassCastException, while a Guid of another subtype just misses.
     */
    public Object get(Object id) {
        return get((ID)id);
    }
    
    public T get(ID id) {
        return _map.get(id);
    }
    
    public void set(Object entity, Object node) {
        put((ID)entity, (T)node);
    }
    
    public void put(ID entity, T node) {
        // Null keys are rejected only when assertions are enabled; otherwise HashMap stores them.
        assert entity != null;
        assert _map != null;
        _map.put(entity, node);
    }

    public void remove(ID id) {
        // A null ID is ignored rather than passed to the map.
        if(id != null) {
            _map.remove(id);
        }
    }
    
    public int getInt(Object entity) {
        throw new UnsupportedOperationException("Not supported");
    }

    public double getDouble(Object entity) {
        throw new UnsupportedOperationException("Not supported");
    }

    public boolean getBool(Object entity) {
        throw new UnsupportedOperationException("Not supported.");
    }

    public void setInt(Object entity, int value) {
        throw new UnsupportedOperationException("Not supported");
    }

    public void setDouble(Object entity, double value) {
        throw new UnsupportedOperationException("Not supported");
    }

    public void setBool(Object entity, boolean value) {
        throw new UnsupportedOperationException("Not supported");
    }
}
