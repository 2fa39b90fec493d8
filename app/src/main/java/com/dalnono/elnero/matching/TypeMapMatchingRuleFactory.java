/*
 * Builds a MatchingRule.TypeMap by resolving each entry's descriptor through createFrom and
 * registering the result under the same type name. The built TypeMap keeps its own map, so later
 * changes to the descriptor do not reach a rule already created.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

import java.util.Map;

public class TypeMapMatchingRuleFactory extends MatchingRuleFactory {
    @Override
    public boolean isSupported(MatchingRuleDescriptor descriptor) {
        return descriptor instanceof TypeMapMatchingRuleDescriptor;
    }
    
    @Override
    public MatchingRule create(MatchingRuleDescriptor descriptor) {
        if(descriptor instanceof TypeMapMatchingRuleDescriptor){
            // Locks the descriptor, which is the same monitor its synchronized methods use. reset
            // and update therefore cannot change the map while entries are being resolved, and
            // nested createFrom calls run with the lock held.
            synchronized (descriptor) {
                TypeMapMatchingRuleDescriptor typeMap = (TypeMapMatchingRuleDescriptor) descriptor;
                MatchingRule.TypeMap map = new MatchingRule.TypeMap();
                for (Map.Entry<String, MatchingRuleDescriptor> rule : typeMap.getMap().entrySet()) {
                    String type = rule.getKey();
                    MatchingRuleDescriptor r = rule.getValue();
                    MatchingRule typeRule = MatchingRuleFactory.createFrom(r);
                    map.put(type, typeRule);
                }
                return map;
            }
        }
        
        throw new IllegalArgumentException("Descriptor not supported: " + descriptor);
    }
    
}
