/*
 * Defines a three-valued comparison of two TypedPropertyBags, returning MATCH, MISMATCH or
 * INDETERMINATE, together with the concrete rules the factories build. Leaf rules compare ids,
 * type names, inherited values or named properties. Filtered, Layered, And and TypeMap wrap other
 * rules and decide how their results combine. INDETERMINATE means a rule lacks the information to
 * decide, so a wrapper can fall through to another rule. The stateless leaf rules are shared as
 * the interface constants, and Default chains three of them.
 */
package com.dalnono.elnero.matching;

import com.dalnono.elnero.core.Guid;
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
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.openide.util.Utilities;

public interface MatchingRule {
    /**
     * The codes getMatch returns. And treats any value other than INDETERMINATE or MISMATCH as a
     * match, and Layered passes on any non-zero value unchanged.
     */
    public static final int MATCH = 1;
    public static final int MISMATCH = -1;
    public static final int INDETERMINATE = 0;
    
    /**
     * Shared instances of the rules that hold no state. StatelessMatchingRuleFactory hands out
     * these same objects.
     */
    public static final MatchingRule Id = new MatchingRule.Id();
    public static final MatchingRule Type = new MatchingRule.Type();
    public static final MatchingRule Value = new MatchingRule.Value();
    public static final MatchingRule Default = new MatchingRule.Default();
    public static final MatchingRule PropertiesExceptAttachments = new MatchingRule.PropertiesExceptAttachments();
    
    int getMatch(SpecRegistry registry, TypedPropertyBag n1, TypedPropertyBag n2);
    
    public static class Filtered implements MatchingRule {
        private final Collection<? extends Guid> _noMatchParts;
        private final MatchingRule _delegate;

        public Filtered(final MatchingRule delegate, final Collection<? extends Guid> noMatchParts) {
            _noMatchParts = noMatchParts;
            _delegate = delegate;
        }
        
        @Override
        public int getMatch(SpecRegistry registry, TypedPropertyBag n1, TypedPropertyBag n2) {
            // Exclusion wins over the delegate. If either bag's Guid is listed, the result is
            // MISMATCH and the delegate is never consulted.
            if(isNoMatchPart(n1) || isNoMatchPart(n2)){
                return MISMATCH;
            }else{
                return _delegate.getMatch(registry, n1, n2);
            }
        }
    
        /**
         * A bag that is not an IdentityProvider is never excluded.
         */
        private boolean isNoMatchPart(TypedPropertyBag n1){
            if(n1 instanceof IdentityProvider){
                IdentityProvider id = (IdentityProvider) n1;
                Guid guid = id.getID();
                if(_noMatchParts.contains(guid)){
                    return true;
                }
            }
            return false;
        }
    }
    
    public static class Layered implements MatchingRule {
        private MatchingRule[] _rules;

        public Layered(MatchingRule... rules){
            _rules = rules;
        }
        
        @Override
        public int getMatch(SpecRegistry registry, TypedPropertyBag n1, TypedPropertyBag n2) {
            // Example: if the children return INDETERMINATE, then MISMATCH, then MATCH, the result
            // is MISMATCH and the third child is never called. With no children the result is
            // INDETERMINATE.
            for (MatchingRule rule : _rules) {
                int value = rule.getMatch(registry, n1, n2);
                if(value != INDETERMINATE){
                    return value;
                }
            }
            
            return INDETERMINATE;
        }
    }
    
    public static class And implements MatchingRule {
        private MatchingRule[] _rules;

        public And(MatchingRule... rules){
            _rules = rules;
        }
        
        @Override
        public int getMatch(SpecRegistry registry, TypedPropertyBag n1, TypedPropertyBag n2) {
            // An INDETERMINATE seen before any mismatch makes the whole result INDETERMINATE, so
            // child order matters. MISMATCH followed by INDETERMINATE gives MISMATCH, but
            // INDETERMINATE followed by MISMATCH gives INDETERMINATE. With no children the result
            // is MATCH.
            boolean mismatch = false;
            for (MatchingRule rule : _rules) {
                int value = rule.getMatch(registry, n1, n2);
                if(value == INDETERMINATE) {
                    return INDETERMINATE;
                } else if(value == MISMATCH) {
                    mismatch = true;
                    break;
                }
            }
            
            return mismatch ? MISMATCH : MATCH;
        }
    }
    
    public static class TypeMap implements MatchingRule {
        /**
         * Created on the first put. The TreeMap orders type names by natural string order, so a
         * null type name cannot be stored.
         */
        private SortedMap<String, MatchingRule> _map;
        
        public void put(String type, MatchingRule rule){
            if(_map == null){
                _map = new TreeMap<>();
            }
            _map.put(type, rule);
        }
        
        public MatchingRule get(String type){
            return _map != null ? _map.get(type) : null;
        }
        
        @Override
        public int getMatch(SpecRegistry registry, TypedPropertyBag n1, TypedPropertyBag n2) {
            // Different type names are a definite MISMATCH whatever rules are registered. Only
            // bags of the same type reach the per-type lookup.
            if(!n1.getTypeName().equals(n2.getTypeName())){
                return MISMATCH;
            }
            
            // With no map, or no rule for this type, the decision is left open rather than called
            // a match.
            if(_map == null){
                return INDETERMINATE;
            }
            
            MatchingRule rule = _map.get(n1.getTypeName());
            if(rule == null){
                return INDETERMINATE;
            }
            
            return rule.getMatch(registry, n1, n2);
        }
    }
    
    public static class TypeToPropertiesMap extends TypeMap {
        /**
         * Example: matchValue true with properties ["name"] registers Layered(And(Value,
         * Property("name"))) for the type. matchValue false with a null or empty list registers
         * nothing and leaves any earlier rule in place. Unlike the descriptor version, a non-empty
         * update replaces a rule already registered for the type.
         */
        public void update(String type, Collection<String> strictProperties, boolean matchValue){
            List<MatchingRule> rules = new ArrayList<>();
            if(matchValue){
                rules.add(MatchingRule.Value);
            }
            if(strictProperties != null){
                for (String property : strictProperties) {
                    MatchingRule.Property rule = new MatchingRule.Property(property);
                    rules.add(rule);
                }
            }

            if(rules.size() > 0) {
                put(type, new MatchingRule.Layered(new MatchingRule.And(rules.toArray(new MatchingRule[rules.size()]))));
            }
        }
    }
    
    public static class Id implements MatchingRule {
        @Override
        public int getMatch(SpecRegistry registry, TypedPropertyBag n1, TypedPropertyBag n2) {
            // Two null Guids count as a MATCH, while one null Guid against a non-null one is a
            // MISMATCH.
            if(n1 instanceof IdentityProvider && n2 instanceof IdentityProvider){
                IdentityProvider id1 = (IdentityProvider) n1;
                IdentityProvider id2 = (IdentityProvider) n2;
            
                Guid guid1 = id1.getID();
                Guid guid2 = id2.getID();
            
                if(guid1 == null) {
                    return guid2 == null ? MATCH : MISMATCH;
                } else {
                    return guid1.equals(guid2) ? MATCH : MISMATCH;
                }
            }
            
            // Don't know enough to call it a mismatch
            return INDETERMINATE;
        }
    }
    
    public static class Type implements MatchingRule {
        @Override
        public int getMatch(SpecRegistry registry, TypedPropertyBag n1, TypedPropertyBag n2) {
            // Always decides, returning MATCH or MISMATCH and never INDETERMINATE.
            return n1.getTypeName().equals(n2.getTypeName()) ? MATCH : MISMATCH;
        }
    }
    
    public static class Default implements MatchingRule {
        
        @Override
        public int getMatch(SpecRegistry registry, TypedPropertyBag n1, TypedPropertyBag n2) {
            // An id MATCH is final. If the ids differ or are unknown, the type decides: a type
            // MISMATCH is returned as is, and bags of the same type are settled by Value. Example:
            // different Guids, same type and equal values give MATCH.
            int value = Id.getMatch(registry, n1, n2);
            if(value != MATCH) {
                value = Type.getMatch(registry, n1, n2);
                if(value == MATCH) {
                    value = Value.getMatch(registry, n1, n2);
                }
            }
            
            return value;
        }
    }
    
    public static class Value implements MatchingRule {
        @Override
        public int getMatch(SpecRegistry registry, TypedPropertyBag n1, TypedPropertyBag n2) {
            // Values come through InheritanceHelper with the registry, not straight from the bag.
            Object v1 = InheritanceHelper.getValue(registry, n1);
            Object v2 = InheritanceHelper.getValue(registry, n2);
            // Two non-null values are compared with equals, and two nulls MATCH. When only one
            // side has a value, the result is MATCH if StringUtilities.isNullString accepts that
            // value, and INDETERMINATE otherwise.
            if(v1 != null) {
                if(v2 != null) {
                    return v1.equals(v2) ? MATCH : MISMATCH;
                } else {
                    return StringUtilities.isNullString(v1) ? MATCH : INDETERMINATE;
                }
            } else {
                return v2 == null ||  StringUtilities.isNullString(v2) ? MATCH : INDETERMINATE;
            }
        }
    }
    
    public static class Property implements MatchingRule {
        private String _property;
        
        public Property (String property){
            _property = property;
        }
        
        @Override
        public int getMatch(SpecRegistry registry, TypedPropertyBag n1, TypedPropertyBag n2) {
            // Gives a definite answer only when both bags declare the property and both values are
            // non-null. Any missing descriptor or null value gives INDETERMINATE, so absent data
            // never counts as a mismatch here.
            PropertyDescriptor pd1 = n1.getProperties().get(_property);
            if(pd1 != null) {
                PropertyDescriptor pd2 = n2.getProperties().get(_property);
                if(pd2 != null) {
                    Object v1 = n1.getValue(pd1);
                    if(v1 != null) {
                        Object v2 = n2.getValue(pd2);
                        if(v2 != null) {
                            return v1.equals(v2) ? MATCH : MISMATCH;
                        }
                    }
                }
            }
            
            return INDETERMINATE;
        } 
    }
    
     public static class PropertiesExceptAttachments implements MatchingRule {
        @Override
        public int getMatch(SpecRegistry registry, TypedPropertyBag n1, TypedPropertyBag n2) {
            PropertyDescriptorCollection p1 = n1.getProperties();
            PropertyDescriptorCollection p2 = n2.getProperties();
            
            // The counts include attachment properties, so bags that differ only in how many
            // attachment properties they have still MISMATCH. This rule never returns
            // INDETERMINATE.
            if (p1.size() != p2.size()) {
                return MISMATCH;
            }
            
            Iterator it = p1.iterator();
            while (it.hasNext()) {
                PropertyDescriptor pd1 = (PropertyDescriptor) it.next();
                // Null descriptors and properties typed as Attachments are skipped, so their
                // values never affect the result.
                if (pd1 == null || Attachments.class.equals(pd1.getType())) {
                    continue;
                }

                // Properties are paired by name in the second bag, and a name missing there is a
                // MISMATCH.
                PropertyDescriptor pd2 = n2.getProperties().get(pd1.getName());
                if (pd2 != null) {
                    Object v1 = n1.getValue(pd1);
                    Object v2 = n2.getValue(pd2);
                    // compareObjects treats two nulls as equal, so a property that is unset on
                    // both sides does not cause a mismatch.
                    if (!Utilities.compareObjects(v1, v2)) {
                        return MISMATCH;
                    }
                } else {
                    return MISMATCH;
                }
            }
            
            return MATCH;
        }
    }
}
