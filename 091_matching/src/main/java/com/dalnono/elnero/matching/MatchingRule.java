/*
 * Compares a spec bag with an instance bag using three-valued rules that return MATCH (1),
 * MISMATCH (-1) or INDETERMINATE (0). Leaf rules compare type names, values resolved through
 * InheritanceHelper, or one named property. Combinators (TypeMap, Default, And, Layered) call
 * other rules and merge their results. The shared Type, Value and Default instances hold no
 * fields, so one instance serves every caller.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;

import java.util.SortedMap;
import java.util.TreeMap;

public interface MatchingRule {
    public int match(SpecRegistry registry, TypedPropertyBag spec, TypedPropertyBag inst);

    public static final int MATCH = 1;
    public static final int MISMATCH = -1;
    public static final int INDETERMINATE = 0;

    public static final MatchingRule Type = new Type();
    public static final MatchingRule Value = new Value();
    public static final MatchingRule Default = new Default();

    public static class Value implements MatchingRule {
        @Override
        public int match(SpecRegistry registry, TypedPropertyBag spec, TypedPropertyBag inst) {
            // Both values are resolved through the registry. A null on either side yields
            // INDETERMINATE rather than MISMATCH, so a missing value never rules a pair out.
            Object specValue = InheritanceHelper.getValue(registry, spec);
            if(specValue != null){
                Object instValue = InheritanceHelper.getValue(registry, inst);
                if(instValue != null){
                    return specValue.equals(instValue) ? MatchingRule.MATCH : MatchingRule.MISMATCH;
                }
            }
            return MatchingRule.INDETERMINATE;
        }
    }
    
    public static class Property implements MatchingRule {
        private String _property;
        
        public Property(String property){
            _property = property;
        }

        @Override
        public int match(SpecRegistry registry, TypedPropertyBag spec, TypedPropertyBag inst) {
            // The property is looked up by name in each bag's own property map. If it is absent on
            // either side, or its value is null, the result is INDETERMINATE. Example: spec
            // color="red" and inst color="blue" gives MISMATCH.
            PropertyDescriptor pdSpec = spec.getProperties().get(_property);
            if(pdSpec != null){
                PropertyDescriptor pdInst = inst.getProperties().get(_property);
                if(pdInst != null){
                    Object specValue = spec.getValue(pdSpec);
                    if(specValue != null){
                        Object instValue = inst.getValue(pdInst);
                        if(instValue != null){
                            return specValue.equals(instValue) ? MatchingRule.MATCH : MatchingRule.MISMATCH;
                        }
                    }
                }
            }
            return MatchingRule.INDETERMINATE;
        }
    }
    
    public static class Type implements MatchingRule {
        @Override
        public int match(SpecRegistry registry, TypedPropertyBag spec, TypedPropertyBag inst) {
            // The spec type name must be non-null, since equals is called on it. A null instance
            // type name simply yields MISMATCH.
            String typeSpec = spec.getTypeName();
            String typeInst = inst.getTypeName();
            return typeSpec.equals(typeInst) ? MatchingRule.MATCH : MatchingRule.MISMATCH;
        }
    }
    
    public static class TypeMap implements MatchingRule {
        /**
         * Created lazily on the first put and keyed by full type name. A second put for the same
         * name replaces the earlier rule.
         */
        private SortedMap<String, MatchingRule> _map;

        public void put(String typeFullName, MatchingRule rule){
            if(_map == null){
                _map = new TreeMap<String, MatchingRule>();
            }
            _map.put(typeFullName, rule);
        }

        public MatchingRule get(String typeFullName){
            return _map != null ? _map.get(typeFullName) : null;
        }

        @Override
        public int match(SpecRegistry registry, TypedPropertyBag spec, TypedPropertyBag inst) {
            String typeSpec = spec.getTypeName();
            String typeInst = inst.getTypeName();
            // Different types give MISMATCH without consulting the map. The same type with no
            // registered rule gives INDETERMINATE.
            if(typeSpec.equals(typeInst)){
                if(_map != null){
                    MatchingRule rule = _map.get(spec.getTypeName());
                    if(rule != null){
                        return rule.match(registry, spec, inst);
                    }
                }
            }else{
                return MatchingRule.MISMATCH;
            }
            return MatchingRule.INDETERMINATE;
        }
    }
    
    public static class Default implements MatchingRule {
        @Override
        public int match(SpecRegistry registry, TypedPropertyBag spec, TypedPropertyBag inst) {
            // Value is consulted only when the types match. Example: same type but a null instance
            // value gives INDETERMINATE, while different types give MISMATCH whatever the values
            // are.
            int typeMatch = MatchingRule.Type.match(registry, spec, inst);
            if(typeMatch == MatchingRule.MATCH){
                int valueMatch = MatchingRule.Value.match(registry, spec, inst);
                return valueMatch;
            }
            return typeMatch;
        }
    }
    
    public static class And implements MatchingRule {
        private MatchingRule[] _rules;

        public And(MatchingRule... rules){
            _rules = rules;
        }

        @Override
        public int match(SpecRegistry registry, TypedPropertyBag spec, TypedPropertyBag inst) {
            boolean hasMismatch = false;
            // Any INDETERMINATE returns at once, even if an earlier rule already mismatched.
            // Example: MISMATCH followed by INDETERMINATE yields INDETERMINATE, not MISMATCH.
            // Otherwise every rule runs, and an empty rule list yields MATCH.
            for (MatchingRule rule : _rules) {
                int match = rule.match(registry, spec, inst);
                if(match == MatchingRule.INDETERMINATE){
                    return MatchingRule.INDETERMINATE;
                }else if(match == MatchingRule.MISMATCH){
                    hasMismatch = true;
                }
            }
            return hasMismatch ? MISMATCH : MATCH;
        }
    }
    
    public static class Layered implements MatchingRule {
        private MatchingRule[] _rules;

        public Layered(MatchingRule... rules){
            _rules = rules;
        }

        @Override
        public int match(SpecRegistry registry, TypedPropertyBag spec, TypedPropertyBag inst) {
            // The first decisive result wins, so order sets priority. Example: in Layered(new
            // Property("x"), Default), Default runs only when x is undecided. An empty list yields
            // INDETERMINATE.
            for (MatchingRule rule : _rules) {
                int match = rule.match(registry, spec, inst);
                if(match != MatchingRule.INDETERMINATE){
                    return match;
                }
            }
            return MatchingRule.INDETERMINATE;
        }
    }
}
