/*
 * Names one property to compare. PropertyMatchingRuleFactory turns it into a
 * MatchingRule.Property, which decides only when both bags hold a non-null value for that
 * property.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

public class PropertyMatchingRuleDescriptor implements MatchingRuleDescriptor {
    private final String _property;
    
    public PropertyMatchingRuleDescriptor(String property) {
        _property = property;
    }

    public String getProperty() {
        return _property;
    }
}
