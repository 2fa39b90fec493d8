/*
 * Walks every match from the merger, a map from source to destination entity, and prompts through
 * MergeOptionsController once per match. It returns a strategy for each source entity to merge,
 * adds skipped sources to the caller's set, and gives keep-both matches no entry. If the user
 * cancels any prompt, it sets the cancelled flag and returns null.
 */
package com.dalnono.elnero.ui.graph.merge;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.merging.GraphMerger;
import com.dalnono.elnero.merging.PartMergeStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MergeUtils {
    public static Map<ElneroEntity, PartMergeStrategy> promptForEntityMergeStrategies(GraphMerger graphMerger, GraphID destGraphID, GraphID srcGraphID, Set<ElneroEntity> skipped, AtomicBoolean cancelled) {
        PartMergeStrategy stratRemaining = null;
        boolean skipRemaining = false;
        Map<ElneroEntity, PartMergeStrategy> mergeStrats = new HashMap<ElneroEntity, PartMergeStrategy>();
        Map<ElneroEntity, ElneroEntity> matches = graphMerger.getMatches();

        int count = 0;
        for (ElneroEntity srcEntity : matches.keySet()) {
            count++;
            ElneroEntity destEntity = matches.get(srcEntity);
            PartMergeStrategy strategy = stratRemaining;
            if (skipRemaining) {
                skipped.add(srcEntity);
            } else if (strategy == null) {
                // For example, with 5 matches the first prompt gets 4 remaining and the last gets
                // 0, which hides the "do for all" checkbox.
                MergeOptionsController controller = new MergeOptionsController(destGraphID, srcGraphID, destEntity, srcEntity, matches.size() - count);
                if (controller.showMergeOptions()) {
                    if (controller.isMergeEntities()) {
                        strategy = controller.getMergeStrategy();
                    } else if (controller.isSkipEntity()) {
                        skipped.add(srcEntity);
                    }
                    
                    // A remembered strategy or skip flag covers every later match without
                    // prompting.
                    if (controller.isDoForAll()) {
                        if (strategy != null) {
                            stratRemaining = strategy;
                        } else if (controller.isSkipEntity()) {
                            skipRemaining = true;
                        } else {
                            // Keep both applied to all ends the loop, so later matches get neither
                            // a map entry nor a place in the skipped set.
                            break;
                        }
                    }
                } else {
                    cancelled.set(true);
                    return null;
                }
            }

            if (strategy != null) {
                mergeStrats.put(srcEntity, strategy);
            }
        }
        return mergeStrats;
    }
}
