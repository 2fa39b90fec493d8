package com.dalnono.elnero.transform.runner.api.impl;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.merging.GraphMatchStrategy;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.GraphMerger;
import com.dalnono.elnero.merging.GraphMergerFactory;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.runner.api.NodePostProcessor;
import com.dalnono.elnero.transform.runner.api.TransformResultHandler;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class DefaultTransformResultHandler extends TransformResultHandler {
    
    public static final String MERGE_LINKS = "mergeLinksFromSameTransform";
    
    private final GraphMergeStrategy _graphMergeStrat = new GraphMergeStrategy.PreferNew();
    
    @Override
    public void updateGraph(TransformRunContext context, TransformDefinition transform, ElneroGraph result, Collection<? extends ElneroEntity> entities, int bufferSize, boolean finalFrame) {
        // With no result graph, a callback still gets an empty notification, so frame completion
        // is reported.
        if(result != null){
            handleGraphUpdate(context, transform, result, entities, bufferSize, finalFrame);
        } else if(context.getCallback() != null) {
            notifyContext(context, finalFrame);
        }
    }
    
    protected void notifyContext(TransformRunContext context, boolean finalFrame){
        Set<ElneroEntity> newEntities = Collections.emptySet();
        Set<ElneroEntity> mergedEntities = Collections.emptySet();
        context.onTransformResult(newEntities, mergedEntities, finalFrame);
    }
    
    protected void handleGraphUpdate(TransformRunContext context, TransformDefinition transform, ElneroGraph result, Collection<? extends ElneroEntity> entities, int bufferSize, boolean finalFrame){
        Object target = context.getTarget();
        if(target instanceof ElneroGraph)
            handleGraphUpdate(context, transform, result, (ElneroGraph)target, entities, bufferSize, finalFrame);
    }
    
    protected void handleGraphUpdate(TransformRunContext context, TransformDefinition transform, ElneroGraph result, ElneroGraph target, Collection<? extends ElneroEntity> entities, int bufferSize, boolean finalFrame){
        // When link merging is on, links are also matched with MatchingRule.Default; otherwise
        // only entities are matched.
        GraphMatchStrategy matching = new GraphMatchStrategy.Simple(transform.getMatchingRule(), isMergeLinks() ? MatchingRule.Default : null);
        
        // Singular wording only for exactly 1; 0 reads "0 entities".
        String bufferAppendix = bufferSize > 1 ? "entities" : "entity";
        String text = String.format("Transform %s result: %d %s", transform.getDisplayName(), bufferSize, bufferAppendix);
        String undoredo = String.format("Delete/unmerge %d %s", bufferSize, bufferAppendix);
        SimilarStrings strings = new SimilarStrings(text, undoredo);
        final GraphMerger gm = GraphMergerFactory.getDefault().create(strings, matching, this._graphMergeStrat, null, true);
        gm.setGraphs(target, result, null);
        gm.append();
        
        HashSet<ElneroEntity> added = new HashSet<ElneroEntity>();
        HashSet<ElneroEntity> merged = new HashSet<ElneroEntity>();
        // Entities present before the merge are excluded. The rest count as merged when matched to
        // an existing entity and as new otherwise.
        splitNewAndMerged(gm.getMapping().values(), gm.getMatches().values(), entities, added, merged);
        context.onTransformResult(added, merged, finalFrame);
        // Post-processors run after the context is notified, so callbacks see the entities before
        // any post-processing.
        invokePostProcessors(context, target, added, merged);
    }

    private void invokePostProcessors(TransformRunContext context, ElneroGraph target, Collection<ElneroEntity> added, Collection<ElneroEntity> merged) {
        Collection<NodePostProcessor> pps = NodePostProcessor.getAll();
        if(!pps.isEmpty() || context.getCallback() != null){
            for (NodePostProcessor pp : pps) {
                pp.processNewNodes(context, target, added, merged);
            }
        }
    }
    
    private void splitNewAndMerged(Collection<? extends ElneroEntity> all, Collection<? extends ElneroEntity> matched, Collection<? extends ElneroEntity> before, Set<ElneroEntity> newEntities, Set<ElneroEntity> mergedEntities) {
        for (ElneroEntity mappedNewEntity : all) {
            if (!before.contains(mappedNewEntity)) {
                if (matched.contains(mappedNewEntity)) {
                    mergedEntities.add(mappedNewEntity);
                } else {
                    newEntities.add(mappedNewEntity);
                }
            }
        }
    }

    
    private static boolean isMergeLinks() {
        Preferences prefs = NbPreferences.forModule(DefaultTransformResultHandler.class);
        // Link merging is on unless the preference is explicitly set to false.
        return prefs.getBoolean(MERGE_LINKS, true);
    }
}
