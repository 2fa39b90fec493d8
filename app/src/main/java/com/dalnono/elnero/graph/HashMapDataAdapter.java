/*
 * Maps objects that carry a Guid to node values, and keeps each object next to its value so a Guid
 * can be turned back into the object. put, set, both remove overloads and get all key by getID(),
 * so lookups by object and by Guid (getKey, getValue) reach the same entry. Only the object-valued
 * get and set work; every typed int, double and bool accessor throws
 * UnsupportedOperationException. keys() walks the map's values and yields the stored objects.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.IdentityProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import dalrarel.A.A.F;
import dalrarel.A.A.K;

/**
 * Stores items under their Guid and keeps the original object too, so getKey can return it. Equal
 * IDs overwrite each other.
 */
public class HashMapDataAdapter<TIdentified extends IdentityProvider, TNode> implements K, F
{
    /**
     * The Guid key alone is enough to recover both the stored object and its node, because each
     * pair holds the two together.
     */
    private HashMap<Guid, KeyValuePair<IdentityProvider, TNode>> _map;

    public HashMapDataAdapter()
    {
        _map = new HashMap<Guid, KeyValuePair<IdentityProvider, TNode>>();
    }

    public int size()
    {
        return _map.size();
    }

    public Iterable<TIdentified> keys()
    {
        // Wraps a live view of the map's values. iterator() returns the same instance, so each
        // call to keys() gives one pass only, and remove() on it deletes the map entry.
        return new HashMapDataAdapter.KeyValuePairIterator(_map.values());
    }

    /**
     * Returns null for a null key; a key that is not an IdentityProvider throws
     * ClassCastException.
     */
    @Override
    public TNode get(Object obj)
    {
        IdentityProvider identified = (IdentityProvider)obj;
        if(identified == null)
            return null;
        
        // Lookup goes by ID, not by object identity: a different object with the same Guid finds
        // the same node.
        return getValue(identified.getID());
    }

    public TIdentified getKey(Guid key)
    {
        KeyValuePair<IdentityProvider, TNode> kvp = _map.get(key);
        // An unknown Guid gives null. getValue also returns null when a null node was stored, so
        // its result can't tell an absent entry from a null value.
        if(kvp == null)
            return null;
        else
            return (TIdentified)kvp.getKey();
    }

    public TNode getValue(Guid key)
    {
        KeyValuePair<IdentityProvider, TNode> kvp = _map.get(key);
        if(kvp == null)
            return null;
        else
            return kvp.getValue();

    }

    @Override
    public void set(Object obj, Object value)
    {
        IdentityProvider id = (IdentityProvider) obj;
        // A key that is not an IdentityProvider throws ClassCastException here. The cast to TNode
        // is unchecked under erasure, so a value of the wrong type only fails later, when it is
        // read back as TNode.
        put((TIdentified)id, (TNode)value);
    }

    /**
     * Replaces any earlier entry with the same ID, so at most one item per Guid is kept.
     */
    public void put(TIdentified identified, TNode value)
    {
        // Asserts run only when assertions are enabled; otherwise a null argument fails with
        // NullPointerException at getID().
        assert identified != null;
        assert _map != null;
            
        // Example: put(a, x) then put(b, y), with a and b sharing a Guid, leaves one entry, so
        // getKey returns b and getValue returns y.
        _map.put(identified.getID(), new KeyValuePair(identified, value));
    }

    /**
     * A null argument does nothing.
     */
    public void remove(TIdentified identified)
    {
        IdentityProvider id = (IdentityProvider) identified;
        if(id != null)
            _map.remove(id.getID());
    }
    
    public void remove(Guid id)
    {
        // A Guid with no entry leaves the map unchanged.
        _map.remove(id);
    }

    @Override
    public int getInt(Object key)
    {
        // These typed accessors are not supported by this adapter; callers must use get and set.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public double getDouble(Object key)
    {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public boolean getBool(Object key)
    {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void setInt(Object key, int value)
    {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void setDouble(Object key, double value)
    {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void setBool(Object key, boolean value)
    {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * put always creates a fresh pair for each entry rather than changing an existing one.
     */
    private static class KeyValuePair<TKey, TValue>
    {
        private TKey _key;
        private TValue _value;

        public KeyValuePair(TKey key, TValue value)
        {
            _key = key;
            _value = value;
        }

        public TKey getKey()
        {
            return _key;
        }

        public void setKey(TKey key)
        {
            _key = key;
        }

        public TValue getValue()
        {
            return _value;
        }

        public void setValue(TValue value)
        {
            _value = value;
        }
    }

    /**
     * Yields the keys of the value pairs; remove() deletes from the backing map.
     */
    private static class KeyValuePairIterator<TKey, TValue> implements Iterator<TKey>, Iterable<TKey>
    {
        private Iterator<KeyValuePair<TKey, TValue>> _iterator;

        public KeyValuePairIterator(Collection<KeyValuePair<TKey, TValue>> kvps)
        {
            _iterator = kvps.iterator();
        }

        @Override
        public boolean hasNext()
        {
            return _iterator.hasNext();
        }

        @Override
        public TKey next()
        {
            // Yields the stored object, not its Guid; node values are not exposed through keys().
            return _iterator.next().getKey();
        }

        @Override
        public void remove()
        {
            _iterator.remove();
        }

        @Override
        public Iterator<TKey> iterator()
        {
            return this;
        }        
    }

 }
