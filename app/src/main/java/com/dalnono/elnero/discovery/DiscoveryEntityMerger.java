/*
 * Decides whether a discovered entity spec should enter the registry, based on any spec already
 * stored under the same type name and on the chosen entity rule. getNewEntity only computes the
 * candidate and leaves the registry untouched. merge calls it and stores any non-null result under
 * the spec's default category, reporting whether the registry changed.
 */
package com.dalnono.elnero.discovery;

import com.dalnono.elnero.discovery.DiscoveryMergingRules.EntityRule;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryEntityMerger {
    private static final Logger LOG = Logger.getLogger(DiscoveryEntityMerger.class.getName());
    
    public static boolean merge(EntityRegistry registry, ElneroEntitySpec newSpec, EntityRule entityRule){
        newSpec = getNewEntity(registry, entityRule, newSpec);
        if(newSpec != null){
            registry.put(newSpec, newSpec.getDefaultCategory());
        }
        return newSpec != null;
    }
    
    /**
     * Returns null when nothing should change: IGNORE with an existing spec, or REPLACE or MERGE
     * giving a spec for which isCopy of the old one is true. An unknown type name always yields
     * the new spec.
     */
    public static ElneroEntitySpec getNewEntity(EntityRegistry registry, EntityRule entityRule, ElneroEntitySpec newSpec){
        ElneroEntitySpec newSpecMerged = null;
        
        
        ElneroEntitySpec oldSpec = registry.get(newSpec.getTypeName());
        LOG.log(Level.FINE, "Old spec: {0}", oldSpec);
        LOG.log(Level.FINE, "New spec: {0}", newSpec);
        if(oldSpec == null){
            newSpecMerged = newSpec;
            LOG.fine("Adding previously unknown entity");
        }
        else{
            switch(entityRule){
                case REPLACE:
                    if(!newSpec.isCopy(oldSpec)){
                        newSpecMerged = newSpec;
                        LOG.fine("Replacing entity");
                    }
                    break;
                case IGNORE:
                    LOG.fine("Ignoring new spec");
                    break;
                case MERGE:
                    // Builds a new spec from the old one and merges into that, so the merged
                    // result can still be compared against oldSpec below.
                    ElneroEntitySpec mergedSpec = new ElneroEntitySpec(oldSpec);
                    mergedSpec.mergeWith(newSpec);
                    if(!mergedSpec.isCopy(oldSpec)){
                        newSpecMerged = mergedSpec;
                        LOG.fine("Merging entity specs");
                    }
                    break;
                default:
                    throw new IllegalStateException("Unknown entity rule " + entityRule);
            }
        }
        return newSpecMerged;
    }
}
