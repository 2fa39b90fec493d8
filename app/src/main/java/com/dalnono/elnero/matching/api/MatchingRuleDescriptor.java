package com.dalnono.elnero.matching.api;

import java.util.Set;

/**
 * A matching rule descriptor describes a particular matching rule, which is
 * a strategy that is used to determine if two or more entities/links are equal.
 *
 */
public interface MatchingRuleDescriptor {
    /**
     * Does nothing unless overridden, so implementations may ignore the given types.
     */
    default void reset(Set<String> types){};
}
