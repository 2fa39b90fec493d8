/*
 * Groups constraints of type T and requires all of them. The boolean checks return false at the
 * first member that fails, in the order the members were added. The filtering methods merge the
 * members' matches unless a member matches nothing. The member list is created lazily by
 * constraints(), so an empty compound passes every boolean check.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.TypedPropertyBag;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A set of constraints that has and/and semantics.
 * 
 */
public class CompoundConstraint<T extends Constraint> implements Constraint, Iterable<T> {
    private List<T> _constraints;
    
    public CompoundConstraint()
    {
    }
    
    /**
     * Makes a new list holding the same member objects, so later add or remove calls on either
     * compound leave the other unchanged.
     */
    public CompoundConstraint(CompoundConstraint<T> other)
    {
        constraints().addAll(other.constraints());
    }
    
    public void add(T constraint)
    {
        constraints().add(constraint);
    }
    
    @Override
    public Iterator<T> iterator()
    {
        return constraints().iterator();
    }
    
    private List<T> constraints()
    {
        if(_constraints == null)
        {
            _constraints = new LinkedList<>();
        }
        return _constraints;
    }
    
    public void remove(T constraint)
    {
        if(_constraints != null)
        {
            _constraints.remove(constraint);
        }
    }
    
    @Override
    public boolean isSatisfiedByAny(Iterable<? extends TypedPropertyBag> entities, InheritedTypesProvider typeProvider)
    {
        // No list means no members, so the entities are not examined.
        if(_constraints == null)
        {
            return true;
        }
        
        for(Constraint constraint : _constraints)
        {
            if(!constraint.isSatisfiedByAny(entities, typeProvider))
            {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public boolean isSatisfiedByAny(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider)
    {
        for(T constraint : constraints())
        {
            if(!constraint.isSatisfiedByAny(graphID, entities, typeProvider))
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * The entities meeting any member, or none when some member is not met.
     */
    @Override
    public Set<EntityID> getSatisfiedBy(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider)
    {
        // For example, members matching {e1,e2} and {e2,e3} give {e1,e2,e3}. If the second matches
        // nothing, the result is empty. With no members, a new empty set is returned.
        Set<EntityID> satisfied = new HashSet<>();
        for(T constraint : constraints())
        {
            Set<EntityID> s = constraint.getSatisfiedBy(graphID, entities, typeProvider);
            if(s.isEmpty())
            {
                // Returns the member's own empty result, not a new set.
                return s;
            }
            satisfied.addAll(s);
        }
        return satisfied;
    }
    
    @Override
    public Map<EntityID, ElneroEntity> getSatisfiedBy(GraphID graphID, Map<EntityID, ElneroEntity> entities, InheritedTypesProvider typeProvider)
    {
        Map<EntityID, ElneroEntity> satisfied = new HashMap<>();
        for(T constraint : constraints())
        {
            Map<EntityID, ElneroEntity> s = constraint.getSatisfiedBy(graphID, entities, typeProvider);
            if(s.isEmpty())
            {
                return s;
            }
            // An EntityID reported by several members keeps the entry from the last of them.
            satisfied.putAll(s);
        }
        return satisfied;
    }
    
    @Override
    public boolean isSatisfiedByInheritedTypes(Collection<String> types)
    {
        for(T constraint : constraints())
        {
            if(!constraint.isSatisfiedByInheritedTypes(types))
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * The types of all parts, each once; null when no part names a type.
     */
    @Override
    public List<String> getInputTypeNames()
    {
        // A LinkedHashSet keeps the first-seen order. For example, ["A","B"] and ["B","C"] give
        // [A, B, C].
        Set<String> names = new java.util.LinkedHashSet<String>();
        for (T constraint : constraints())
        {
            List<String> partNames = constraint.getInputTypeNames();
            if (partNames != null)
                names.addAll(partNames);
        }
        return names.isEmpty() ? null : new LinkedList<String>(names);
    }

    @Override
    public String getDisplay()
    {
        // An empty list produces "" as well, through the empty loop.
        if(_constraints == null)
        {
            return "";
        }
        
        StringBuilder result = new StringBuilder();
        int i = 0;
        for(Constraint constraint : _constraints)
        {
            result.append(constraint.getDisplay());
            // Joins the members with ", ", for example "Person, Phone(2)".
            if(i < _constraints.size() - 1)
            {
                result.append(", ");
            }
            i++;
        }
        return result.toString();
    }
    
    @Override
    public String toString()
    {
        return getDisplay();
    }
}
