/*
 * Resolves a rule descriptor into a runnable MatchingRule by asking every MatchingRuleFactory
 * registered in the default NetBeans Lookup. Results can be kept in a static map keyed by
 * descriptor. Composite factories call createFrom for their children, so nested descriptors go
 * through the same lookup and the same cache.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;

public abstract class MatchingRuleFactory {
    private static final Collection<? extends MatchingRuleFactory> _factories = Lookup.getDefault().lookupAll(MatchingRuleFactory.class);
    /**
     * Null means caching is off. Enabling it always installs a new empty map, so switching it off
     * and on again also clears earlier entries.
     */
    private static Map<MatchingRuleDescriptor, MatchingRule> _cache;
    
    public abstract boolean isSupported(MatchingRuleDescriptor descriptor);
    public abstract MatchingRule create(MatchingRuleDescriptor descriptor);
    
    public static void setCacheEnabled(boolean enabled){
        _cache = enabled ? new HashMap<MatchingRuleDescriptor, MatchingRule>() : null;
    }
    
    public static MatchingRule createFrom(MatchingRuleDescriptor descriptor){
        MatchingRule rule = null;
        if(_cache != null){
            rule = _cache.get(descriptor);
        }
        if(rule == null) {
            // Every factory that supports the descriptor is asked. When more than one returns a
            // rule, the last non-null one is kept and is the one left in the cache.
            for (MatchingRuleFactory factory : _factories) {
                if(factory.isSupported(descriptor)){
                    MatchingRule created = factory.create(descriptor);
                    if (created != null) {
                        rule = created;
                    }
                    if (created != null && _cache != null) {
                        _cache.put(descriptor, created);
                    }
                }
            }
        }
        
        // Reached when no factory supports the descriptor, or when every supporting factory
        // returned null.
        if(rule == null){
            throw new IllegalArgumentException("No factory found to create MatchingRule from " + descriptor);
        }else{
            return rule;
        }
    }
}
