/*
 * Bounded key-value store that evicts the oldest inserted key once a new key pushes it past
 * capacity. A map holds the values, a queue holds the key order, and all access runs under the
 * cache's lock. It counts puts, hits, misses and removals; with FINE logging on, a one-shot timer
 * logs those counts and then resets them.
 */
package com.dalnono.elnero.graph.cache;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FifoCache<K, V> {
    private static final Logger LOG = Logger.getLogger(FifoCache.class.getName());

    private final String _name;
    private final int _capacity;
    private final Map<K, V> _cachedItems = new HashMap<>();
    /**
     * Holds the same keys as _cachedItems, oldest first; its size is what the stats report as the
     * cache size.
     */
    private final Queue<K> _keyQueue = new LinkedList<>();
    private int _puts = 0;
    private int _new = 0;
    private int _hits = 0;
    private int _misses = 0;
    private int _trimmed = 0;
    private int _removes = 0;
    private int _clears = 0;
    /**
     * Non-null only while a stats log is pending, which also marks that one is already scheduled.
     */
    private Timer _logTimer = null;

    public FifoCache(String name, int capacity) {
        _name = name;
        _capacity = capacity;
        if(LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "{0} capacity: {1}", new Object[]{_name, capacity});
        }
    }
    
    public int getCapacity() {
        return _capacity;
    }
    
    public synchronized void put(K key, V value){
        int previousSize = _cachedItems.size();
        _cachedItems.put(key, value);
        _puts++;
        
        // If the map grew, the key was new. Replacing the value of an existing key leaves that
        // key's queue position alone. With capacity 2, putting a, b and then c evicts a.
        if(previousSize != _cachedItems.size()){
            _new++;
            _keyQueue.add(key);
            if(_keyQueue.size() > _capacity){
                K removedKey = _keyQueue.remove();
                _cachedItems.remove(removedKey);
                _trimmed++;
            }
            scheduleLogStats();
        }
    }
    
    public synchronized V get(K key){
        V value = _cachedItems.get(key);
        // containsKey is consulted only when the value is null, so a key stored with a null value
        // counts as a hit.
        if(value == null && !_cachedItems.containsKey(key)){
            _misses++;
        }else{
            _hits++;
        }
        scheduleLogStats();
        return value;
    }
    
    public synchronized V remove(K key){
        V value = null;
        if(_cachedItems.containsKey(key)){
            value=_cachedItems.remove(key);
            // Scans the queue linearly to keep it in step with the map.
            _keyQueue.remove(key);
            _removes++;
        }
        return value;
    }

    public synchronized void remove(Collection<K> keys) {
        int previousSize = _keyQueue.size();
        _cachedItems.keySet().removeAll(keys);
        _keyQueue.removeAll(keys);
        // Counts removals by how much the queue shrank, so keys that were not cached and
        // duplicates in the argument add nothing.
        _removes += previousSize - _keyQueue.size();
    }

    public synchronized CachedItems<K,V> get(Collection<K> keys){
        Map<K,V> items = new HashMap<>();
        Set<K> missedKeys = new HashSet<>();

        // Every key is counted, so a key listed twice counts twice.
        for(K key : keys){
            if(_cachedItems.containsKey(key)){
                V part = _cachedItems.get(key);
                items.put(key, part);
                _hits++;
            }else{
                missedKeys.add(key);
                _misses++;
            }
        }
        scheduleLogStats();
        return new CachedItems<>(items, missedKeys);
    }
    
    public synchronized boolean contains(K key){
        return _cachedItems.containsKey(key);
    }
    
    public synchronized boolean containsAll(Collection<K> keys){
        return _cachedItems.keySet().containsAll(keys);
    }
    
    public synchronized void clear(){
        _cachedItems.clear();
        _keyQueue.clear();
        _clears++;
    }

    private synchronized void scheduleLogStats() {
        if(LOG.isLoggable(Level.FINE)){
            // At most one timer is pending at a time: counts gather for one second after the first
            // activity and are then logged once.
            if(_logTimer == null) {
                _logTimer = new Timer("FiFo Log");
                _logTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        logStats();
                    }
                }, 1000);
            }
        }
    }

    private synchronized void logStats() {
        LOG.log(Level.FINE, "{0} {1} puts:{2} new:{3} hits:{4} misses:{5} trimmed:{6} removes:{7} clears:{8} size:{9}", new Object[]{new Date(), _name, _puts, _new, _hits, _misses, _trimmed, _removes, _clears, _keyQueue.size()});
        _puts = 0;
        _new = 0;
        _hits = 0;
        _misses = 0;
        _trimmed = 0;
        _removes = 0;
        _clears = 0;

        // Cancelling ends the timer's thread, and clearing the field lets the next activity
        // schedule a new log.
        _logTimer.cancel();
        _logTimer = null;
    }
}
