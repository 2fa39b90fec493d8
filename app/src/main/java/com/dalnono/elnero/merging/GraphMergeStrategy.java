/*
 * Chooses the PartMergeStrategy used when a source entity or link is merged into a destination
 * one; both parts are passed so that an implementation can decide per pair. Basic ignores the pair
 * and returns one fixed strategy for entities and another for links. PreferNew is Basic with
 * PartMergeStrategy.PreferNew for both.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

public interface GraphMergeStrategy {
    PartMergeStrategy getEntityMergeStrategy(ElneroEntity dest, ElneroEntity src);
    PartMergeStrategy getLinkMergeStrategy(ElneroLink dest, ElneroLink src);
    
    public static class Basic implements GraphMergeStrategy {
        /**
         * Returned for every entity pair regardless of dest and src.
         */
        private final PartMergeStrategy _entityMergeStrat;
        private final PartMergeStrategy _linkMergeStrat;

        public Basic(PartMergeStrategy entityMergeStrat, PartMergeStrategy linkMergeStrat) {
            _entityMergeStrat = entityMergeStrat;
            _linkMergeStrat = linkMergeStrat;
        }
        
        @Override
        public PartMergeStrategy getEntityMergeStrategy(ElneroEntity dest, ElneroEntity src) {
            return _entityMergeStrat;
        }

        @Override
        public PartMergeStrategy getLinkMergeStrategy(ElneroLink dest, ElneroLink src) {
            return _linkMergeStrat;
        }
    }
    
    public static class PreferNew extends Basic {
        public PreferNew() {
            super(PartMergeStrategy.PreferNew, PartMergeStrategy.PreferNew);
        }
    }
}
