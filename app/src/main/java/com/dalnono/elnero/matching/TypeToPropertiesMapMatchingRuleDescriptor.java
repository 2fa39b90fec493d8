/*
 * Records, for each type, a descriptor that the factories build into Layered(And(...)) over an
 * optional value check and strict property comparisons.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TypeToPropertiesMapMatchingRuleDescriptor extends TypeMapMatchingRuleDescriptor {
 
    /**
     * Example: update("A", ["name"], true) stores Layered(And(Value, Property("name"))) for A, and
     * a second call for A is ignored until reset removes that entry. matchValue false with no
     * properties stores nothing, so a later call for A can still register a rule.
     */
    public synchronized void update(String type, Collection<String> strictProperties, boolean matchValue){
        MatchingRuleDescriptor rule = getMap().get(type);
        if(rule != null){
            // Keep the rule already registered for this type
            return;
        }
        
        List<MatchingRuleDescriptor> rules = new ArrayList<>();
        if (matchValue) {
            rules.add(StatelessMatchingRuleDescriptor.Value);
        }
        if (strictProperties != null) {
            for (String property : strictProperties) {
                rules.add(new PropertyMatchingRuleDescriptor(property));
            }
        }

        if (rules.size() > 0) {
            getMap().put(type, new LayeredMatchingRuleDescriptor(new AndMatchingRuleDescriptor(rules)));
        }
    }
}
