package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

/**
 * Descriptors of the matching rules that hold no settings; each maps to a shared rule in
 * StatelessMatchingRuleFactory.
 */
public enum StatelessMatchingRuleDescriptor implements MatchingRuleDescriptor {
    /**
     * Renaming or reordering constants changes their name() and ordinal() values.
     */
    Id,
    Type,
    Value,
    Default,
    PropertiesExceptAttachments
}
