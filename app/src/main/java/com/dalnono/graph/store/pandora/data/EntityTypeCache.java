/*
 * Keeps a map from entity ID to type name, plus a count of how many entities carry each type, so
 * callers can list the types in use and ask how many entities have a given one. The type map is
 * handed in by initialize and changed in place; the counts are rebuilt there from its values.
 * putType and removeType update the counts through onTypeRemoved and onTypeAdded. All public
 * methods are synchronized, and every method that reads or changes data throws
 * IllegalStateException before initialize or after uninitialize.
 */
package com.dalnono.graph.store.pandora.data;

import com.dalnono.elnero.core.EntityID;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

class EntityTypeCache {
    private static final Logger LOG = Logger.getLogger(EntityTypeCache.class.getName());
    
    /**
     * The map passed to initialize, stored as given and changed by putType and removeType; null
     * means the cache is not initialized.
     */
    private Map<EntityID, String> _types;
    /**
     * Number of entities per type. A type is a key only while its count is at least one, because
     * onTypeRemoved deletes the entry instead of storing zero.
     */
    private Map<String, Integer> _typeCount;
    
    public synchronized boolean isInitialized() {
        return _types != null;
    }
    
    public synchronized void initialize(Map<EntityID, String> types) {
        _types = types;
        _typeCount = new HashMap<>();
        for(Map.Entry<EntityID, String> entry : types.entrySet()){
            String type = entry.getValue();
            type = type.intern();
            onTypeAdded(type);
        }
        LOG.log(Level.FINE, "Initialized with types\n{0}", types);
    }
    
    public synchronized void uninitialize() {
        _types = null;
        _typeCount = null;
    }

    public synchronized Set<String> getTypes(){
        if(!isInitialized()){
            throw new IllegalStateException("Type cache not initialized");
        }
        
        // The key set of the live count map, so it follows later puts and removes made after this
        // call returns.
        return _typeCount.keySet();
    }

    public synchronized void putType(EntityID id, String type) {
        LOG.log(Level.FINE, "Set type: {0}->{1}", new Object[]{id, type});
        if(!isInitialized()){
            throw new IllegalStateException("Type cache not initialized");
        }
        if(type == null){
            throw new IllegalArgumentException("Type may not be null");
        }
        
        String oldType = _types.get(id);
        // Only a change of type touches the counts. For a new ID, oldType is null, so
        // onTypeRemoved returns at once and only the new type gains one. For a move from A to B, A
        // loses one and B gains one.
        if(!type.equals(oldType)) {
            type = type.intern();
            _types.put(id, type);

            onTypeRemoved(oldType);
            onTypeAdded(type);
        }
    }
    
    public synchronized String getType(EntityID id) {
        if(!isInitialized()){
            throw new IllegalStateException("Type cache not initialized");
        }
        
        String type = _types.get(id);
        if(type == null) {
            LOG.log(Level.SEVERE, "Type not found for id: {0}", id);
            // A missing ID is logged as severe and answered with a fallback type name instead of
            // null.
            type = "elnero.Unknown"; //Default: unknown
        }
        return type;
    }
    
    public synchronized String removeType(EntityID id) {
        if(!isInitialized()){
            throw new IllegalStateException("Type cache not initialized");
        }
        
        String type = _types.remove(id);
        if(type == null) {
            LOG.log(Level.SEVERE, "Type not found for id: {0}", id);
        }else {
            LOG.log(Level.FINE, "Type removed: {0}->{1}", new Object[]{id, type});
            onTypeRemoved(type);
        }
        return type;
    }
    
    public synchronized int getTypeCount(String type){
        if(!isInitialized()){
            throw new IllegalStateException("Type cache not initialized");
        }
        
        Integer count = _typeCount.get(type);
        return count != null ? count : 0;
    }
    
    private void onTypeRemoved(String type) {
        if(type == null) {
            return;
        }
        
        Integer count = _typeCount.get(type);
        // A missing or zero count means the counts and the type map disagree; it is logged and
        // treated as zero, so the entry is dropped and never goes negative.
        if(count == null || count == 0) {
            LOG.log(Level.SEVERE, "Type counts out of sync for : {0}", type);
            count = 0;
        }
        
        if(count <= 1) {
            _typeCount.remove(type);
        }else {
            _typeCount.put(type, count - 1);
        }
    }
    
    private void onTypeAdded(String type) {
        Integer count = _typeCount.get(type);
        // For example, a missing entry becomes 1 and a count of 2 becomes 3.
        count = count == null ? 1 : count + 1;
        _typeCount.put(type, count);
    }
}
