/*
 * Compares two typed property bags and gives a three-way verdict: MATCH, MISMATCH, or
 * INDETERMINATE when the data cannot decide. The leaf rules test the type name, the main value or
 * one named property. And, Layered and TypeMap combine other rules into a tree, which is built
 * once and then asked about each pair. The Type, Value and Default fields hold shared instances of
 * the stateless rules.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Represents a rule for matching two property bags.
 * 
 */
public interface MatchingRule {
    /**
     * Type and Value return the literals 1 and -1, which equal MATCH and MISMATCH.
     */
    static final int MATCH = 1;
    static final int MISMATCH = -1;
    static final int INDETERMINATE = 0;
    /**
     * Inside the nested classes, the names Type and Value used in an expression refer to these
     * fields, not to the nested classes.
     */
    static final MatchingRule Type = new MatchingRule.Type();
    static final MatchingRule Value = new MatchingRule.Value();
    static final MatchingRule Default = new MatchingRule.Default();
    
    int match(TypedPropertyBag entity1, TypedPropertyBag entity2);

    static class Type implements MatchingRule {
        @Override
        public int match(TypedPropertyBag entity1, TypedPropertyBag entity2) {
            // The type name of entity1 must be non-null.
            return entity1.getTypeName().equals(entity2.getTypeName()) ? 1 : -1;
        }
    }
    
    static class Value implements MatchingRule {
        @Override
        public int match(TypedPropertyBag entity1, TypedPropertyBag entity2) {
            Object value1 = entity1.getValue();
            // A null value on either side gives INDETERMINATE, so two bags without values neither
            // match nor clash.
            if(value1 != null)
            {
                Object value2 = entity2.getValue();
                if(value2 != null)
                {
                    return value1.equals(value2) ? 1 : -1;
                }
            }
            return 0;
        }
    }
    
    static class Default implements MatchingRule {
        @Override
        public int match(TypedPropertyBag entity1, TypedPropertyBag entity2) {
            // Different types give MISMATCH without reading the values. The same type with values
            // "a" and "b" gives MISMATCH, and the same type with a null value gives INDETERMINATE.
            int result = Type.match(entity1, entity2);
            if(result == MATCH)
                result = Value.match(entity1, entity2);
            return result;
        }
    }
    
    static class Property implements MatchingRule {
        private String _property;
        
        public Property(String property)
        {
            _property = property;
        }
        
        @Override
        public int match(TypedPropertyBag entity1, TypedPropertyBag entity2) {
            // The property is looked up by name on each bag. If it is missing on either side, or
            // its value is null, the result is INDETERMINATE.
            PropertyDescriptor property1 = entity1.getProperties().get(_property);
            if(property1 != null)
            {
                PropertyDescriptor property2 = entity2.getProperties().get(_property);
                if(property2 != null)
                {
                    Object value1 = entity1.getValue(property1);
                    if(value1 != null)
                    {
                        Object value2 = entity2.getValue(property2);
                        if(value2 != null)
                        {
                            return value1.equals(value2) ? MATCH : MISMATCH;
                        }
                    }
                }
            }
            
            return INDETERMINATE;
        }
    }
    
    static class And implements MatchingRule {
        private MatchingRule[] _rules;
        
        public And(MatchingRule... rules)
        {
            _rules = rules;
        }

        @Override
        public int match(TypedPropertyBag entity1, TypedPropertyBag entity2) {
            boolean mismatch = false;
            for(MatchingRule rule : _rules)
            {
                int match = rule.match(entity1, entity2);
                // INDETERMINATE wins even after a MISMATCH. For example, (MATCH, MISMATCH,
                // INDETERMINATE) gives INDETERMINATE and (MATCH, MISMATCH) gives MISMATCH. No
                // rules at all gives MATCH.
                if(match == MatchingRule.INDETERMINATE)
                {
                    return MatchingRule.INDETERMINATE;
                }
                else if(match == MatchingRule.MISMATCH)
                {
                    mismatch = true;
                }
            }
            return mismatch ? MatchingRule.MISMATCH : MatchingRule.MATCH;
        }
    }
    
    static class Layered implements MatchingRule {
        private MatchingRule[] _rules;
        
        public Layered(MatchingRule... rules)
        {
            _rules = rules;
        }

        @Override
        public int match(TypedPropertyBag entity1, TypedPropertyBag entity2) {
            for(MatchingRule rule : _rules)
            {
                int match = rule.match(entity1, entity2);
                // The first decisive rule wins and the later rules are not called. For example,
                // Layered(new Property("id"), Default) uses Default only when an id is absent or
                // null on one side. No rules gives INDETERMINATE.
                if(match != MatchingRule.INDETERMINATE)
                {
                    return match;
                }
            }
            return MatchingRule.INDETERMINATE;
        }
    }
    
    static class TypeMap implements MatchingRule {
        /**
         * A TreeMap sorts the types by name, so a type key must be non-null.
         */
        private SortedMap<String, MatchingRule> _map;
        
        public void put(String type, MatchingRule rule)
        {
            if(_map == null)
            {
                _map = new TreeMap<>();
            }
            // A later put for the same type replaces the earlier rule.
            _map.put(type, rule);
        }
        
        public MatchingRule get(String type)
        {
            // Returns null if put was never called, because the map is created lazily.
            return _map == null ? null : _map.get(type);
        }

        @Override
        public int match(TypedPropertyBag entity1, TypedPropertyBag entity2) {
            // Different types give MISMATCH without consulting the map. The same type with no rule
            // registered gives INDETERMINATE.
            if(entity1.getTypeName().equals(entity2.getTypeName()))
            {
                if(_map == null)
                {
                    return MatchingRule.INDETERMINATE;
                }
                else
                {
                    MatchingRule rule = _map.get(entity1.getTypeName());
                    if(rule == null)
                    {
                        return MatchingRule.INDETERMINATE;
                    }
                    else
                    {
                        return rule.match(entity1, entity2);
                    }
                }
            }
            return MatchingRule.MISMATCH;
        }
    }
}
