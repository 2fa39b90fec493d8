/*
 * Wraps an entity Iterable so iteration yields only the entities the filter accepts, checked
 * lazily as the caller advances. Each iterator() call starts a fresh pass over the delegate, but
 * the same filter instance is shared across passes. A stateful filter such as EntityFilter.Count
 * therefore keeps counting from earlier passes.
 */
package com.dalnono.elnero.serializers.compact;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.serializers.EntityFilter;

import java.util.Iterator;

class FilteredEntityIterator implements Iterable<ElneroEntity>{
    private final Iterable<ElneroEntity> _delegate;
    private final EntityFilter _filter;
    
    public FilteredEntityIterator(Iterable<ElneroEntity> delegate, EntityFilter filter){
        _delegate = delegate;
        _filter = filter;
    }
    
    @Override
    public Iterator<ElneroEntity> iterator() {
        return new It(_delegate.iterator(), _filter);
    }
    
    private static class It implements Iterator<ElneroEntity> {
        private final Iterator<ElneroEntity> _delegate;
        private final EntityFilter _filter;
        private ElneroEntity _next;
        
        public It(Iterator<ElneroEntity> delegate, EntityFilter filter){
            _next = null;
            _delegate = delegate;
            _filter = filter;
        }
        
        /**
         * Pulls delegate elements until one passes the filter. It returns null once the delegate
         * is exhausted.
         */
        private ElneroEntity findNext(){
            while(_delegate.hasNext()){
                ElneroEntity next = _delegate.next();
                if(_filter.include(next))
                    return next;
            }
            return null;
        }

        @Override
        public boolean hasNext() {
            // The entity found here is cached in _next, so repeated hasNext calls do not consume
            // further elements or call the filter again.
            if(_next == null){
                _next = findNext();
            }
            return _next != null;
        }

        @Override
        public ElneroEntity next() {
            // Uses the cached entity when hasNext already found one, then clears the cache so the
            // following call searches again.
            if(_next == null){
                _next = findNext();
            }
            ElneroEntity tmp = _next;
            _next = null;
            return tmp;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not supported.");
        }
    }
}
