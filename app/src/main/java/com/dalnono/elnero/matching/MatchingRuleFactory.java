package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;

/**
 * Responsible for creating instances of MatchingRule.
 *
 */
public abstract class MatchingRuleFactory {
    private static Map<MatchingRuleDescriptor, MatchingRule> _cache;

    private static final Collection<? extends MatchingRuleFactory> _factories;

    static {
        _factories = Lookup.getDefault().lookupAll(MatchingRuleFactory.class);
    }
    
    public abstract boolean isSupported(MatchingRuleDescriptor desc);
    public abstract MatchingRule create(MatchingRuleDescriptor desc);
    
    public static void setCacheEnabled(boolean enabled){
        // Turning the cache on always starts from an empty map, and turning it off drops every
        // cached rule.
        _cache = enabled ? new HashMap<MatchingRuleDescriptor, MatchingRule>() : null;
    }

    public static MatchingRule createFrom(MatchingRuleDescriptor desc) {
        MatchingRule rule = null;

        if (_cache != null) {
            rule = _cache.get(desc);
        }

        if (rule == null) {
            // The loop does not stop at the first supporting factory. A later factory that also
            // supports the descriptor and creates a rule replaces the earlier rule, both in the
            // result and in the cache.
            for (MatchingRuleFactory factory : _factories) {
                if (factory.isSupported(desc)) {
                    MatchingRule created = factory.create(desc);
                    if (created != null) {
                        rule = created;
                        if (_cache != null) {
                            _cache.put(desc, rule);
                        }
                    }
                }
            }
        }

        // Both the cache lookup and the factory search came up empty. The same exception is thrown
        // when every factory that supports the descriptor returns null from its create method.
        if (rule == null) {
            throw new IllegalArgumentException("No factory found to create MatchingRule from " + desc);
        }

        return rule;
    }
}
