/*
 * Pairs a delegate descriptor with a collection of Guids whose parts the built rule will always
 * report as a mismatch. Both arguments go through Args.notNull before being stored as given, and
 * FilterMatchingRuleFactory reads them through the two getters.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.util.Args;

import java.util.Collection;

public class FilterMatchingRuleDescriptor implements MatchingRuleDescriptor {
    private final MatchingRuleDescriptor delegate;
    private final Collection<? extends Guid> noMatchParts;

    public FilterMatchingRuleDescriptor(final MatchingRuleDescriptor delegate, final Collection<? extends Guid> noMatchParts) {
        Args.notNull(delegate, "delegate");
        Args.notNull(noMatchParts, "noMatchParts");
        
        this.delegate = delegate;
        this.noMatchParts = noMatchParts;
    }

    public MatchingRuleDescriptor getDelegate() {
        return delegate;
    }

    public Collection<? extends Guid> getNoMatchParts() {
        return noMatchParts;
    }
}
