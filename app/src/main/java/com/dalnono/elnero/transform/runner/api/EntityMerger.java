package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.matching.MatchingRuleFactory;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.merging.PartMergeStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges the entities a transform returned that match each other under the matching rule.
 */
public class EntityMerger {

    /**
     * Only static methods; no instances.
     */
    private EntityMerger() {
    }

    /**
     * Maps each merged entity to the returned entities merged into it, the first of which is the
     * merged entity itself, in the order they were returned.
     */
    public static Map<ElneroEntity, List<ElneroEntity>> getMerged(TransformRunContext ctx, Collection<ElneroEntity> entities, MatchingRuleDescriptor matchingRule) {
        // Without a descriptor, MatchingRule.Default decides which entities match.
        MatchingRule rule = matchingRule == null ? MatchingRule.Default : MatchingRuleFactory.createFrom(matchingRule);
        Map<ElneroEntity, List<ElneroEntity>> merged = new LinkedHashMap<>();
        for (ElneroEntity entity : entities) {
            ElneroEntity match = null;
            // Each entity is checked against the kept entities in the order they were kept, and
            // the first match wins. Ten entities that never match cost 45 comparisons.
            for (ElneroEntity candidate : merged.keySet()) {
                if (rule.getMatch(ctx.getEntityRegistry(), candidate, entity) == MatchingRule.MATCH) {
                    match = candidate;
                    break;
                }
            }
            if (match == null) {
                List<ElneroEntity> originals = new ArrayList<>();
                // The kept entity is also the first entry of its own list.
                originals.add(entity);
                merged.put(entity, originals);
            } else {
                // The kept entity is changed in place and stays the key. The later entity's parts
                // are merged in with PreferNew.
                PartMergeStrategy.PreferNew.merge(match, entity);
                merged.get(match).add(entity);
            }
        }
        return merged;
    }
}
