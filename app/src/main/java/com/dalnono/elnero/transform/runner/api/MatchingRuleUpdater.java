package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.matching.TypeToPropertiesMapMatchingRuleDescriptor;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;

import java.util.Collection;
import java.util.Collections;

/**
 * Keeps the matching rule of a transform up to date with the entity types it returns: each type
 * gets a value rule the first time it is seen.
 */
public class MatchingRuleUpdater {

    /**
     * Hook for subclasses that need another descriptor kind. The exact-class check below decides
     * whether an existing rule is kept.
     */
    protected TypeToPropertiesMapMatchingRuleDescriptor createMatchingRule(TransformRunContext ctx) {
        return new TypeToPropertiesMapMatchingRuleDescriptor();
    }

    /**
     * A rule of another kind on the transform is replaced by a new one of this updater's kind.
     */
    public MatchingRuleDescriptor updateMatchingRule(TransformRunContext ctx, Collection<ElneroEntity> entities) {
        TransformDefinition transform = ctx.getTransform();
        // Locks the definition so that concurrent runs of the same transform cannot each install a
        // rule or update one rule at the same time.
        synchronized (transform) {
            MatchingRuleDescriptor current = transform.getMatchingRule();
            TypeToPropertiesMapMatchingRuleDescriptor rule = createMatchingRule(ctx);
            // Compares exact classes, so a rule that is a subclass or superclass of the new one
            // still counts as another kind.
            if (current != null && current.getClass().equals(rule.getClass())) {
                rule = (TypeToPropertiesMapMatchingRuleDescriptor) current;
            } else {
                transform.setMatchingRule(rule);
            }
            for (ElneroEntity entity : entities) {
                // Runs once per entity, so a repeated type name reaches update again.
                rule.update(entity.getTypeName(), Collections.<String>emptyList(), true);
            }
            return rule;
        }
    }
}
