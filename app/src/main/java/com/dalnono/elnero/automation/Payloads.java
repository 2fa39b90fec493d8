/*
 * Builds Payload objects from entity lists, whole graphs, other payloads, or a filter over another
 * payload. Wrappers nest: a Compound concatenates its parts, and a Filtered caches the entities
 * its filter admits until sync clears the cache. sync passes down through the nesting, so calling
 * it on the outermost payload refreshes every cached layer below it.
 */
package com.dalnono.elnero.automation;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.openide.util.Exceptions;

/**
 * Factory methods for machine component payloads
 */
public abstract class Payloads{
    public static final Payload EMPTY = new Empty();
    
    public static Payload getEmpty(){
        return EMPTY;
    }

    /**
     * Wraps whatever the original's getEntities returns now; for a Filtered or Compound original
     * that is a list already built, so later syncs of the original leave the copy unchanged.
     */
    public static Payload clone(Payload original){
        return fromEntities(original.getEntities());
    }
    
    /**
     * The collection is wrapped in an unmodifiable view rather than copied, so later changes made
     * by its owner show through the payload.
     */
    public static Payload fromEntities(Collection<ElneroEntity> entities){
        return new EntityCollection(entities);
    }

    public static Payload fromEntities(ElneroEntity... entities){
        return new EntityCollection(Arrays.asList(entities));
    }

    /**
     * A single payload is returned as it is, not wrapped; two or more are copied into an array for
     * a Compound.
     */
    public static Payload fromPayloads(Collection<Payload> payloads){
        if(payloads == null || payloads.isEmpty()){
            return EMPTY;
        }
        if(payloads.size() == 1){
            return payloads.iterator().next();
        }
        return new Compound(payloads.toArray(new Payload[payloads.size()]));
    }
    
    /**
     * Unlike the collection form, the Compound keeps this array itself, so later writes to its
     * elements change the result.
     */
    public static Payload fromPayloads(Payload[] payloads){
        if(payloads == null || payloads.length == 0){
            return EMPTY;
        }
        if(payloads.length == 1){
            return payloads[0];
        }
        return new Compound(payloads);
    }
    
    public static Payload filtered(Payload original, EntityFilter filter){
        return new Filtered(original, filter);
    }

    /**
     * Each filled cache admits up to maxEntities entities; sync() resets the count before the
     * next refilter. A value of 0 or less admits nothing.
     */
    public static Payload max(Payload original, final int maxEntities){
        // A one-element array holds the remaining count so the anonymous filter can decrement it.
        // Example: with maxEntities 2 over entities a, b, c, the filter admits a and b, the count
        // reaches 0, and c is rejected.
        final int[] max = {maxEntities};
        return new Filtered(original, new EntityFilter() {
            @Override
            public boolean include(ElneroEntity entity) {
                if(max[0] > 0){
                    max[0]--;
                    return true;
                }
                return false;
            }
        }) {
            // Without restoring the count, any refill after the first would admit nothing, because
            // the earlier fill used it up.
            @Override
            public void sync() {
                super.sync();
                max[0] = maxEntities;
            }
        };
    }
    
    public static Payload all(GraphID graphID){
        return new Graph(graphID);
    }

    public static interface EntityFilter{
        boolean include(ElneroEntity entity);
    }
    
    /**
     * isEmpty goes through size, so on a Filtered it runs the filter and on a Graph it queries the
     * store; sync does nothing unless overridden.
     */
    public static abstract class Abstract implements Payload{
        @Override
        public boolean isEmpty() {
            return size() == 0;
        }
        
        @Override
        public void sync() {
        }
    }
    
    private static class EntityCollection extends Abstract{
        private final Collection<ElneroEntity> _entities;

        public EntityCollection(Collection<ElneroEntity> entities) {
            _entities = Collections.unmodifiableCollection(entities);
        }

        @Override
        public int size() {
            return _entities.size();
        }

        @Override
        public Collection<EntityID> getEntityIDs() {
            return GraphStoreHelper.getIds(_entities);
        }

        @Override
        public Collection<ElneroEntity> getEntities() {
            return _entities;
        }
    }
    
    private static class Empty extends Abstract{
        @Override
        public int size() {
            return 0;
        }

        @Override
        public Collection<EntityID> getEntityIDs() {
            return Collections.emptySet();
        }

        @Override
        public Collection<ElneroEntity> getEntities() {
            return Collections.emptySet();
        }
    }
    
    /**
     * Concatenates its parts in array order. An entity present in two parts appears twice, and
     * size is the sum of the parts' sizes.
     */
    private static class Compound extends Abstract{
        private final Payload[] _payloads;

        public Compound(Payload[] payloads) {
            _payloads = payloads;
        }
        
        @Override
        public int size() {
            int size = 0;
            for (Payload payload : _payloads) {
                size += payload.size();
            }
            return size;
        }
        
        @Override
        public Collection<EntityID> getEntityIDs() {
            // Sizing the list with size() first asks every part for its size, which for Filtered
            // or Graph parts means filtering or a store query.
            List<EntityID> entityIDs = new ArrayList<EntityID>(size());
            for (Payload payload : _payloads) {
                entityIDs.addAll(payload.getEntityIDs());
            }
            return entityIDs;
        }

        @Override
        public Collection<ElneroEntity> getEntities() {
            List<ElneroEntity> entities = new ArrayList<ElneroEntity>(size());
            for (Payload payload : _payloads) {
                entities.addAll(payload.getEntities());
            }
            return entities;
        }
        
        @Override
        public void sync() {
            for(Payload p: _payloads){
                p.sync();
            }
        }
    }
    
    /**
     * The filter runs once per entity each time the cache is empty. The result then stays fixed
     * until sync, even if the wrapped payload's contents change.
     */
    public static class Filtered extends Abstract{
        private final Payload _payload;
        private final EntityFilter _filter;
        private List<ElneroEntity> _entities;

        public Filtered(Payload payload, EntityFilter filter) {
            _payload = payload;
            _filter = filter;
        }
        
        /**
         * Fills the cache if needed, so even a plain size call runs the filter.
         */
        @Override
        public int size() {
            return getEntities().size();
        }
        
        @Override
        public Collection<EntityID> getEntityIDs() {
            return GraphStoreHelper.getIds(getEntities());
        }

        @Override
        public Collection<ElneroEntity> getEntities() {
            if(_entities == null){
                _entities = new ArrayList<ElneroEntity>();
                for (ElneroEntity e : _payload.getEntities()) {
                    if(_filter.include(e)){
                        _entities.add(e);
                    }
                }
            }
            return _entities;
        }
        
        /**
         * Syncs the wrapped payload and drops the cache, so the next read filters the refreshed
         * entities again.
         */
        @Override
        public void sync() {
            _payload.sync();
            _entities = null;
        }
    }
    
    /**
     * Reads the whole graph from the store on every call and keeps no cache, so sync has nothing
     * to clear.
     */
    public static class Graph extends Abstract{
        private final GraphID _graphID;

        public Graph(GraphID graphID) {
            _graphID = graphID;
        }
        
        @Override
        public int size() {
            int size = 0;
            // A GraphStoreException is printed through Exceptions and reported as size 0, so
            // isEmpty is true for a graph whose store cannot be read.
            try {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
                GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
                size = structureReader.getEntityCount();
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            return size;
        }
        
        @Override
        public Collection<EntityID> getEntityIDs() {
            return GraphStoreHelper.getEntityIDs(_graphID);
        }

        @Override
        public Collection<ElneroEntity> getEntities() {
            return GraphStoreHelper.getElneroEntities(_graphID);
        }
    }
    
}
