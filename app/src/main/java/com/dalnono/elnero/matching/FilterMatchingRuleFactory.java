/*
 * Builds a MatchingRule.Filtered from a FilterMatchingRuleDescriptor. It resolves the delegate
 * first and then wraps it with the descriptor's Guid collection.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

import java.util.Collection;

public class FilterMatchingRuleFactory extends MatchingRuleFactory {
    @Override
    public boolean isSupported(MatchingRuleDescriptor descriptor) {
        return descriptor instanceof FilterMatchingRuleDescriptor;
    }
    
    @Override
    public MatchingRule create(MatchingRuleDescriptor descriptor) {
        if(descriptor instanceof FilterMatchingRuleDescriptor){
            FilterMatchingRuleDescriptor layered = (FilterMatchingRuleDescriptor) descriptor;
            MatchingRuleDescriptor delegateDescriptor = layered.getDelegate();
            // The delegate goes through the shared factory path, so it may itself be cached or
            // composite. The Guid collection is passed on as the same object, so the built rule
            // sees later changes to it.
            MatchingRule delegate = MatchingRuleFactory.createFrom(delegateDescriptor);
            Collection<? extends Guid> noMatchParts = layered.getNoMatchParts();
            return new MatchingRule.Filtered(delegate, noMatchParts);
        }
        
        throw new IllegalArgumentException("Descriptor not supported: " + descriptor);
    }
}
