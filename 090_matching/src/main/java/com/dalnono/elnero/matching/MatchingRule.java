/*
 * Decides whether two TypedPropertyBags describe the same thing, with each rule returning one of
 * three results: MATCH, MISMATCH or INDETERMINATE. Shared single instances cover identity, type
 * name, the value found through InheritanceHelper, and all properties except attachments. And and
 * Layered combine other rules, and TypeMap picks a rule by type name. Default chains the Id, Type
 * and Value instances, and TypeToPropertiesMap builds per-type rules out of Value and Property.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.core.IdentityProvider;
import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.openide.util.Utilities;

/**
 * Rules for matching TypedPropertyBags.
 *
 */
public interface MatchingRule
{
    /**
     * INDETERMINATE means the rule could not decide, which lets Layered go on to its next rule and
     * makes And stop early.
     */
    static final int MATCH = 1;
    static final int MISMATCH = -1;
    static final int INDETERMINATE = 0;

    int match(SpecRegistry registry, TypedPropertyBag b1, TypedPropertyBag b2);

    /**
     * These instances hold no state, so any caller can share them, and Default calls the Id, Type
     * and Value fields directly.
     */
    public static final MatchingRule Id = new Id();
    public static final MatchingRule Type = new Type();
    public static final MatchingRule Value = new Value();
    public static final MatchingRule Default = new Default();
    public static final MatchingRule PropertiesExceptAttachments = new PropertiesExceptAttachments();

    static class PropertiesExceptAttachments implements MatchingRule {
        @Override
        public int match(SpecRegistry registry, TypedPropertyBag b1, TypedPropertyBag b2) {
            PropertyDescriptorCollection props1 = b1.getProperties();
            PropertyDescriptorCollection props2 = b2.getProperties();
            // The size check counts Attachments-typed properties too, while the loop below skips
            // their values. Example: two bags with three properties each, where only the
            // attachments differ, give MATCH.
            if(props1.size() != props2.size()){
                return MISMATCH;
            }
            
            for (PropertyDescriptor p1 : props1) {
                if(p1 != null && !(Attachments.class.equals(p1.getType()))){
                    PropertyDescriptor p2 = b2.getProperties().get(p1.getName());
                    if(p2 != null){
                        // Utilities.compareObjects handles null values, so two null values count
                        // as equal here.
                        if(!Utilities.compareObjects(b1.getValue(p1), b2.getValue(p2))){
                            return MISMATCH;
                        }
                    }else{
                        return MISMATCH;
                    }
                }
            }
            return MATCH;
        }
        
    }
    
    /**
     * Compares a single named property with equals, and gives INDETERMINATE when either bag lacks
     * it or either value is null.
     */
    static class Property implements MatchingRule {
        private String _property;

        public Property(String property) {
            _property = property;
        }

        @Override
        public int match(SpecRegistry registry, TypedPropertyBag b1, TypedPropertyBag b2) {
            PropertyDescriptor p1 = b1.getProperties().get(_property);
            if(p1 != null){
                PropertyDescriptor p2 = b2.getProperties().get(_property);
                if(p2 != null){
                    Object v1 = b1.getValue(p1);
                    if(v1 != null){
                        Object v2 = b2.getValue(p2);
                        if(v2 != null){
                            return v1.equals(v2) ? MATCH : MISMATCH;
                        }
                    }
                }
            }
            return INDETERMINATE;
        }
    }

    static class Value implements MatchingRule
    {

        @Override
        public int match(SpecRegistry registry, TypedPropertyBag b1, TypedPropertyBag b2)
        {
            Object v1 = InheritanceHelper.getValue(registry, b1);
            Object v2 = InheritanceHelper.getValue(registry, b2);
            // Both values non-null are compared with equals. With only v1 non-null, the result is
            // MATCH when StringUtilities.isNullString accepts v1. With v1 null, the result is
            // MATCH when v2 is null or accepted by isNullString. Every other case gives
            // INDETERMINATE.
            if (v1 != null)
            {
                if (v2 != null)
                    return v1.equals(v2) ? MATCH : MISMATCH;
                if (StringUtilities.isNullString(v1))
                    return MATCH;
            }
            else
            {
                if (v2 == null || StringUtilities.isNullString(v2))
                {
                    return MATCH;
                }
            }

            return INDETERMINATE;
        }
    }

    static class Default implements MatchingRule
    {
        @Override
        public int match(SpecRegistry registry, TypedPropertyBag b1, TypedPropertyBag b2)
        {
            // Only a MATCH from Id is final; a MISMATCH or INDETERMINATE from Id falls through to
            // the type check. Example: different IDs, equal type names and equal values give
            // MATCH. A Type MISMATCH is returned without consulting Value.
            int result = Id.match(registry, b1, b2);
            if (result != MATCH)
            {
                result = Type.match(registry, b1, b2);
                if (result == MATCH)
                    result = Value.match(registry, b1, b2);
            }
            return result;
        }
    }

    static class And implements MatchingRule
    {
        private MatchingRule[] _rules;

        public And(MatchingRule... rules)
        {
            _rules = rules;
        }

        @Override
        public int match(SpecRegistry registry, TypedPropertyBag b1, TypedPropertyBag b2)
        {
            // Results are read in array order. A MISMATCH ends the loop, and an INDETERMINATE is
            // returned at once, so [INDETERMINATE, MISMATCH] gives INDETERMINATE while [MISMATCH,
            // INDETERMINATE] gives MISMATCH. An empty array gives MATCH.
            boolean mismatch = false;
            for (MatchingRule rule : _rules)
            {
                int ruleResult = rule.match(registry, b1, b2);
                if (ruleResult == MISMATCH)
                {
                    mismatch = true;
                    break;
                }
                else if(ruleResult == INDETERMINATE){
                    return INDETERMINATE;
                }
            }

            if (mismatch)
                return MISMATCH;
            return MATCH;
        }
    }

    static class Type implements MatchingRule
    {
        @Override
        public int match(SpecRegistry registry, TypedPropertyBag b1, TypedPropertyBag b2)
        {
            // b1 must have a non-null type name, because equals is called on it.
            return b1.getTypeName().equals(b2.getTypeName()) ? MATCH : MISMATCH;
        }
    }

    static class Id implements MatchingRule
    {
        @Override
        public int match(SpecRegistry registry, TypedPropertyBag b1, TypedPropertyBag b2)
        {
            // Both bags must be IdentityProviders, otherwise the result is INDETERMINATE. Two null
            // IDs compare as equal.
            if (b1 instanceof IdentityProvider)
            {
                if (b2 instanceof IdentityProvider)
                {
                    IdentityProvider e1 = (IdentityProvider) b1;
                    IdentityProvider e2 = (IdentityProvider) b2;
                    return Utilities.compareObjects(e1.getID(), e2.getID()) ? MATCH : MISMATCH;
                }
            }
            return INDETERMINATE;
        }
    }

    static class TypeMap implements MatchingRule {
        /**
         * The map is created lazily by put, so null means nothing has been registered yet. Keys
         * are type names.
         */
        private SortedMap<String, MatchingRule> _map;

        public void put(String type, MatchingRule rule){
            if(_map == null){
                _map = new TreeMap<String, MatchingRule>();
            }
            _map.put(type, rule);
        }

        public MatchingRule get(String type){
            return _map != null ? _map.get(type) : null;
        }
        
        @Override
        public int match(SpecRegistry registry, TypedPropertyBag b1, TypedPropertyBag b2) {
            // Bags with different type names are a MISMATCH before any registered rule is
            // consulted.
            if (!b1.getTypeName().equals(b2.getTypeName()))
                return MISMATCH;

            if(_map == null)
                return INDETERMINATE;
            
            MatchingRule rule = _map.get(b1.getTypeName());
            if(rule == null)
                return INDETERMINATE;

            return rule.match(registry, b1, b2);
        }
    }

    static class TypeToPropertiesMap extends TypeMap {
        /**
         * update("T", ["a","b"], true) stores Layered(And(Value, Property(a), Property(b))) under
         * "T" and replaces any earlier rule for "T". When matchValue is false and the names are
         * null or empty, nothing is stored and an earlier rule stays.
         */
        public void update(String type, Collection<String> propertyNames, boolean matchValue) {
            List<MatchingRule> propRules = new ArrayList<MatchingRule>();
            if(matchValue)
                propRules.add(Value);
            if(propertyNames != null){
                for (String propertyName : propertyNames) {
                    MatchingRule.Property rule = new MatchingRule.Property(propertyName);
                    propRules.add(rule);
                }
            }
            if(propRules.size() > 0){
                put(type, new MatchingRule.Layered(new MatchingRule.And(propRules.toArray(new MatchingRule[propRules.size()]))));
            }
        }
        
    }

    static class Layered implements MatchingRule {
        private MatchingRule[] _rules;

        public Layered(MatchingRule ... rules){
            _rules = rules;
        }
        
        @Override
        public int match(SpecRegistry registry, TypedPropertyBag b1, TypedPropertyBag b2) {
            // The first result that is not INDETERMINATE wins, so later rules only decide what
            // earlier ones left open. An empty array gives INDETERMINATE.
            for (MatchingRule rule : _rules){
                int result = rule.match(registry, b1, b2);
                if(result != INDETERMINATE)
                    return result;
            }
            return INDETERMINATE;
        }        
    }
}
