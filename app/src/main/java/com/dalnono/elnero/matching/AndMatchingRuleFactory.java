/*
 * Builds a MatchingRule.And from an AndMatchingRuleDescriptor. Each child is resolved through
 * MatchingRuleFactory.createFrom, so children may be any registered descriptor kind, including
 * further And descriptors.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

import java.util.ArrayList;
import java.util.List;

public class AndMatchingRuleFactory extends MatchingRuleFactory {
    @Override
    public boolean isSupported(MatchingRuleDescriptor descriptor) {
        return descriptor instanceof AndMatchingRuleDescriptor;
    }
    
    @Override
    public MatchingRule create(MatchingRuleDescriptor descriptor) {
        if(descriptor instanceof AndMatchingRuleDescriptor){
            AndMatchingRuleDescriptor and = (AndMatchingRuleDescriptor) descriptor;
            List<MatchingRule> rules = new ArrayList<>();
            // Children keep the collection's order, which matters because And stops at the first
            // INDETERMINATE or MISMATCH. A child that no factory can build makes createFrom throw,
            // which aborts the whole build.
            for (MatchingRuleDescriptor r : and.getRules()) {
                MatchingRule rule = MatchingRuleFactory.createFrom(r);
                rules.add(rule);
            }
            return new MatchingRule.And(rules.toArray(new MatchingRule[rules.size()]));
        }
        
        throw new IllegalArgumentException("Descriptor not supported: " + descriptor);
    }
}
