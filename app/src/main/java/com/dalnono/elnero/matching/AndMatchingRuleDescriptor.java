/*
 * Describes a rule that combines its child descriptors with And semantics. The collection is
 * stored as given, and its iteration order becomes the order in which the built rule evaluates its
 * children.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

import java.util.Collection;

public class AndMatchingRuleDescriptor implements MatchingRuleDescriptor {
    private final Collection<MatchingRuleDescriptor> _rules;

    public AndMatchingRuleDescriptor(Collection<MatchingRuleDescriptor> rules) {
        _rules = rules;
    }

    public Collection<MatchingRuleDescriptor> getRules() {
        return _rules;
    }
}
