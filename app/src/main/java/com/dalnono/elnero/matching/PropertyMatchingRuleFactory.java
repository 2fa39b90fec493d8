/*
 * Turns a PropertyMatchingRuleDescriptor into a new MatchingRule.Property on each call, passing
 * the stored name through unchanged. isSupported refuses any other descriptor, and create rejects
 * one with IllegalArgumentException.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

public class PropertyMatchingRuleFactory extends MatchingRuleFactory {
    @Override
    public boolean isSupported(MatchingRuleDescriptor descriptor) {
        return descriptor instanceof PropertyMatchingRuleDescriptor;
    }
    
    @Override
    public MatchingRule create(MatchingRuleDescriptor descriptor) {
        if(descriptor instanceof PropertyMatchingRuleDescriptor){
            PropertyMatchingRuleDescriptor property = (PropertyMatchingRuleDescriptor) descriptor;
            return new MatchingRule.Property(property.getProperty());
        }
        
        throw new IllegalArgumentException("Descriptor not supported: " + descriptor);
    }
}
