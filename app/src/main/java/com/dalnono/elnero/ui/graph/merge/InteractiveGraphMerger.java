/*
 * Merges a source graph into a destination graph using per-entity choices made by the user.
 * promptMergeGraphs must run first: it resets the cancel flag, then fills the skipped set and the
 * strategy map keyed by source entity, which the inner strategy and filter read during the merge.
 * After a cancelled prompt, mergeGraphs and selectSourceNodes do nothing. selectSourceNodes always
 * ends the run by dropping the merger and the strategy map.
 */
package com.dalnono.elnero.ui.graph.merge;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.merging.EntityFilter;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.PartMergeStrategy;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class InteractiveGraphMerger extends PositioningGraphMerger{
    /**
     * Reset before each prompt and handed to the helper; a true value turns the later merge steps
     * into no-ops.
     */
    private final AtomicBoolean _cancelled = new AtomicBoolean(false);

    private Map<ElneroEntity, PartMergeStrategy> _partMergeStrats;
    private Set<ElneroEntity> _skipped;

    public InteractiveGraphMerger(GraphID destGraphID, GraphID srcGraphID, SimilarStrings description){
        super(destGraphID, srcGraphID, description);
        init();
    }
    
    private void init(){
        setGraphMergeStrat(new UserGraphMergeStrategy());
        setGraphMerger(createGraphMerger(new SkippedEntityFilter()));
    }
    
    public void promptMergeGraphs(){
        _cancelled.set(false);
        _skipped = new HashSet<>();
        _partMergeStrats = MergeUtils.promptForEntityMergeStrategies(getGraphMerger(), 
                getDestGraphID(), getSrcGraphID(), _skipped, _cancelled);
    }

    @Override
    public void mergeGraphs() {
        if(!_cancelled.get()){
            super.mergeGraphs(); 
        }
    }

    @Override
    public void selectSourceNodes() {
        if(!_cancelled.get()){
            super.selectSourceNodes(); 
        }
        
        setGraphMerger(null);
        _partMergeStrats = null;
    }

    private class UserGraphMergeStrategy implements GraphMergeStrategy{
        @Override
        public PartMergeStrategy getEntityMergeStrategy(ElneroEntity destEntity, ElneroEntity srcEntity) {
            return _partMergeStrats.get(srcEntity);
        }

        @Override
        public PartMergeStrategy getLinkMergeStrategy(ElneroLink destLink, ElneroLink srcLink) {
            // Links are never prompted for and always use PreferNew.
            return PartMergeStrategy.PreferNew;
        }
    }
    
    private class SkippedEntityFilter implements EntityFilter{
        @Override
        public boolean accept(ElneroEntity entity) {
            // Entities the user chose to skip are rejected here, so the merger leaves them out.
            return !_skipped.contains(entity);
        }
    }
}
