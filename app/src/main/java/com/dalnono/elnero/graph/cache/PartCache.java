/*
 * Adds bulk insertion to the FIFO cache for parts, keying each part by its own ID.
 */
package com.dalnono.elnero.graph.cache;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroPart;

import java.util.Collection;

public abstract class PartCache<ID extends Guid, Part extends ElneroPart<ID>> extends FifoCache<ID, Part> {

    public PartCache(String name, int capacity) {
        super(name, capacity);
    }
    
    /**
     * Each part goes through the single-item put, so eviction and counters apply per part. Holding
     * the lock keeps other threads from interleaving with the batch.
     */
    public synchronized void put(Collection<Part> parts){
        for(ElneroPart part : parts){
            put((ID) part.getID(), (Part) part);
        }
    }
}
