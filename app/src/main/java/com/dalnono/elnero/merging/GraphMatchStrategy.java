package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.matching.MatchingRule;

/**
 * Chooses how two parts are compared when merging graphs. The first argument is always the part
 * already in the destination graph and the second the incoming one.
 */
public interface GraphMatchStrategy
{
    /**
     * Returns the matching rule to use to compare these entities
     *
     * @param destEntity The destination entity (existing entity in graph)
     * @param srcEntity The source entity (transferred entity between graphs)
     */
    public MatchingRule getMatchingRule(ElneroEntity destEntity, ElneroEntity srcEntity);

    /**
     * Returns the matching rule to use to compare these links
     *
     * @param destLink The destination link (existing link in graph)
     * @param srcLink The source link (transferred link between graphs)
     */
    public MatchingRule getMatchingRule(ElneroLink destLink, ElneroLink srcLink);

    /**
     * Returns the same fixed rules for every pair, ignoring both arguments. A null rule here makes
     * every comparison in the merger report no match.
     */
    public static class Simple implements GraphMatchStrategy
    {
        private MatchingRule _entityRule;
        private MatchingRule _linkRule;

        public Simple(final MatchingRule entityRule, final MatchingRule linkRule)
        {
            _entityRule = entityRule;
            _linkRule = linkRule;
        }

        @Override
        public MatchingRule getMatchingRule(ElneroEntity destEntity, ElneroEntity srcEntity)
        {
            return _entityRule;
        }

        @Override
        public MatchingRule getMatchingRule(ElneroLink destLink, ElneroLink srcLink)
        {
            return _linkRule;
        }
    }
}
