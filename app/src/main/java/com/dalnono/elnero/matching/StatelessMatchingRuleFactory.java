/*
 * Maps each known stateless descriptor value to the shared rule of the same name in MatchingRule.
 * Every request for, say, Default therefore yields the same object whether caching is on or off.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

public class StatelessMatchingRuleFactory extends MatchingRuleFactory {
    @Override
    public boolean isSupported(MatchingRuleDescriptor descriptor) {
        // Accepts any StatelessMatchingRuleDescriptor, so a value the checks below do not
        // recognise passes here. create then throws, and the exception propagates out of
        // createFrom.
        return descriptor instanceof StatelessMatchingRuleDescriptor;
    }
    
    @Override
    public MatchingRule create(MatchingRuleDescriptor descriptor) {
        if(StatelessMatchingRuleDescriptor.Id.equals(descriptor)){
            return MatchingRule.Id;
        }
        if(StatelessMatchingRuleDescriptor.Type.equals(descriptor)){
            return MatchingRule.Type;
        }
        if(StatelessMatchingRuleDescriptor.Value.equals(descriptor)){
            return MatchingRule.Value;
        }
        if(StatelessMatchingRuleDescriptor.Default.equals(descriptor)){
            return MatchingRule.Default;
        }
        if(StatelessMatchingRuleDescriptor.PropertiesExceptAttachments.equals(descriptor)){
            return MatchingRule.PropertiesExceptAttachments;
        }
        
        throw new IllegalArgumentException("Unsupported stateless descriptor: " + descriptor);
    }
}
