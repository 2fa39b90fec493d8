/*
 * Decides which entities a serializer writes, one call per entity. None accepts every entity.
 * Count accepts the first max calls and rejects every later one, because its counter lives in the
 * instance and is never reset.
 */
package com.dalnono.elnero.serializers;

import com.dalnono.elnero.core.ElneroEntity;

public interface EntityFilter {
    public boolean include(ElneroEntity entity);
    
    public static class None implements EntityFilter {
        @Override
        public boolean include(ElneroEntity entity) {
            return true;
        }
    }
    
    public static class Count implements EntityFilter {
        private int _max;
        private int _count;
        
        public Count(int max) {
            _max = max;
        }
        
        @Override
        public boolean include(ElneroEntity entity) {
            if(_count < _max) {
                _count++;
                return true;
            }
            return false;
        }
    }
}
