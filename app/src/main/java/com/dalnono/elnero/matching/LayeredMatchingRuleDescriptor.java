/*
 * Describes an ordered fallback chain of child descriptors. The varargs array is stored as given,
 * and an empty array builds a rule that always returns INDETERMINATE.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

public class LayeredMatchingRuleDescriptor implements MatchingRuleDescriptor {
    private final MatchingRuleDescriptor[] _rules;

    public LayeredMatchingRuleDescriptor(MatchingRuleDescriptor... rules) {
        _rules = rules;
    }

    public MatchingRuleDescriptor[] getRules() {
        return _rules;
    }
}
