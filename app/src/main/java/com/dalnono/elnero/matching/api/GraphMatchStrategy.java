package com.dalnono.elnero.matching.api;

/**
 * A graph matching strategy consists of one entity matching rule and one
 * link matching rule.
 *
 */
public class GraphMatchStrategy {
    private final MatchingRuleDescriptor _entityRule;
    private final MatchingRuleDescriptor _linkRule;

    /**
     * Both rules are stored as given with no null check, so callers of either getter must handle a
     * missing rule themselves.
     */
    public GraphMatchStrategy(MatchingRuleDescriptor entityRule, MatchingRuleDescriptor linkRule) {
        _entityRule = entityRule;
        _linkRule = linkRule;
    }
    
    public MatchingRuleDescriptor getEntityMatchingRule(){
        return _entityRule;
    }
    
    public MatchingRuleDescriptor getLinkMatchingRule(){
        return _linkRule;
    }
}
