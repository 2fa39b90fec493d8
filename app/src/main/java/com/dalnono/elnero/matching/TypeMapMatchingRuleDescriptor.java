/*
 * Holds a mutable map from type name to the descriptor of that type's rule. Every method
 * synchronizes on the instance, and the map is created on the first getMap call.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.util.Args;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TypeMapMatchingRuleDescriptor implements MatchingRuleDescriptor {
    private Map<String, MatchingRuleDescriptor> _map;
    
    /**
     * Removes only the listed types. When no map exists yet there is nothing to remove, and no map
     * is created.
     */
    public synchronized void reset(Set<String> types){
        Args.notNull(types, "types");
        
        if (_map != null) {
            types.forEach(_map::remove);
        }
    }
    
    /**
     * Returns the live map, so callers that change it change this descriptor.
     */
    public synchronized Map<String, MatchingRuleDescriptor> getMap() {
        if(_map == null){
            _map = new HashMap<>();
        }
        return _map;
    }
}
