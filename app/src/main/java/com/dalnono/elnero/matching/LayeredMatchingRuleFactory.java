/*
 * Builds a MatchingRule.Layered from a LayeredMatchingRuleDescriptor by resolving each child
 * through MatchingRuleFactory.createFrom. Any child that cannot be built makes the whole call
 * throw.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

import java.util.ArrayList;
import java.util.List;

public class LayeredMatchingRuleFactory extends MatchingRuleFactory {
    @Override
    public boolean isSupported(MatchingRuleDescriptor descriptor) {
        return descriptor instanceof LayeredMatchingRuleDescriptor;
    }
    
    @Override
    public MatchingRule create(MatchingRuleDescriptor descriptor) {
        if(descriptor instanceof LayeredMatchingRuleDescriptor){
            LayeredMatchingRuleDescriptor layered = (LayeredMatchingRuleDescriptor) descriptor;
            List<MatchingRule> rules = new ArrayList<>();
            // Array order is kept because Layered returns the first child result that is not
            // INDETERMINATE, so earlier children take priority.
            for (MatchingRuleDescriptor r : layered.getRules()) {
                MatchingRule rule = MatchingRuleFactory.createFrom(r);
                rules.add(rule);
            }
            return new MatchingRule.Layered(rules.toArray(new MatchingRule[rules.size()]));
        }
        
        throw new IllegalArgumentException("Descriptor not supported: " + descriptor);
    }
}
