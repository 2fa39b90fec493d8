/*
 * Matches entities against a list of accepted type names, where an empty list accepts every type.
 * Entities can arrive as property bags, as IDs that are looked up in an open graph's data store,
 * or as an ID-to-entity map. Each of these paths reduces an entity to its type name and calls
 * isSatisfiedByType. When a type provider is given, that method checks the entity's inherited
 * types against the list; otherwise it needs an exact name match. Graph store failures are printed
 * and count as no match, and the property constraint fields are only stored and returned, never
 * used in matching.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;

public class ConditionalInputConstraint implements Constraint{
   
    /**
     * Held, returned and part of equality, but not consulted by any matching method.
     */
    private final TransformInputType inputType;
    //empty indicates any type
    private final List<String> typeNames = new ArrayList<>();
    /**
     * Stays null until setPropertyConstraints is called; the same holds for the type field below.
     */
    private List<String> propertyConstraints;
    private TransformPropertyInputType propertyConstraintsType;

    public ConditionalInputConstraint(TransformInputType inputType) {
       this.inputType = inputType;
    }

    
    public ConditionalInputConstraint(TransformInputType inputType, String typeName) {
        this.inputType = inputType;
        this.typeNames.add(typeName);
    }
    
    public ConditionalInputConstraint(TransformInputType inputType, List<String> typeNames) {
        this.inputType = inputType;
        this.typeNames.addAll(typeNames);
    }
    
    /**
     * Returns true at the first bag whose type passes isSatisfiedByType, and false for an empty
     * iterable.
     */
    @Override
    public boolean isSatisfiedByAny(Iterable<? extends TypedPropertyBag> entities, InheritedTypesProvider typeProvider) {
        for (TypedPropertyBag tpb : entities) {
            String entityType = tpb.getTypeName();
            if(isSatisfiedByType(entityType, typeProvider))
                return true;
        }
        return false;
    }

    @Override
    public boolean isSatisfiedByAny(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider) {
        try {
            // The provider is dereferenced without a check, so this overload needs a non-null
            // typeProvider even though isSatisfiedByType accepts null.
            Set<String> inherited = typeProvider.getAllInheritedTypes();
            // Cheap pre-check: if none of the provider's inherited types is on the list, the
            // method returns false without opening the store. A null set skips the pre-check.
            if(inherited == null || this.isSatisfiedByInheritedTypes(inherited)) {
                if(GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)) {
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                    GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                    for (EntityID id : entities) {               
                        if(isSatisfiedByAny(id, dataReader, typeProvider)) {
                            return true;
                        }
                    }
                }
            }
        } catch (GraphStoreException ex) {
            // The exception is printed and the method falls through to false.
            Exceptions.printStackTrace(ex);
        }
        return false;
    }

    @Override
    public Set<EntityID> getSatisfiedBy(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider) {
        Set<EntityID> satisfied = new HashSet<>();
        try {
            if(GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)) {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                for (EntityID id : entities) {               
                    if(isSatisfiedByAny(id, dataReader, typeProvider)) {
                        satisfied.add(id);
                    }
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return satisfied;
    }

    @Override
    public Map<EntityID, ElneroEntity> getSatisfiedBy(GraphID graphID, Map<EntityID, ElneroEntity> entities, InheritedTypesProvider typeProvider) {
        Map<EntityID, ElneroEntity> satisfied = new HashMap<>();
        try {
            for (Map.Entry<EntityID, ElneroEntity> entry : entities.entrySet()) {
                EntityID id = entry.getKey();
                ElneroEntity entity = entry.getValue();
                if(isSatisfiedByAny(entity, typeProvider))
                    satisfied.put(id, entity);
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return satisfied;
    }

    /**
     * Reads only the entity's type from the store, not the whole entity.
     */
    private boolean isSatisfiedByAny(EntityID entityID, GraphDataStoreReader dataReader, InheritedTypesProvider typeProvider) throws GraphStoreException {
        String type = dataReader.getEntityType(entityID);
        return isSatisfiedByType(type, typeProvider);
    }

    private boolean isSatisfiedByAny(ElneroEntity entity, InheritedTypesProvider typeProvider) throws GraphStoreException {
        String type = entity.getTypeName();
        return isSatisfiedByType(type, typeProvider);
    }

    /**
     * Example: list ["Location"], entity type "City" with a provider whose
     * getAllInheritedTypes("City") contains "Location" gives true. With a null provider, "City"
     * fails because only an exact name counts. The list returned by the provider must not be null.
     */
    private boolean isSatisfiedByType(String typeName, InheritedTypesProvider typeProvider) {
        if (typeNames.isEmpty()) {
            return true;
        } else if (typeProvider != null) {
            List<String> all = typeProvider.getAllInheritedTypes(typeName);
            return all.stream().anyMatch(typeNames::contains);
        } else {
            return typeNames.contains(typeName);
        }
    }

    @Override
    public boolean isSatisfiedByInheritedTypes(Collection<String> types) {
        if(typeNames.isEmpty()) {
            return true;
        } else {
            return types.stream().anyMatch(typeNames::contains);
        }   
    }

    @Override
    public List<String> getInputTypeNames() {
        // Returns the live internal list, not a copy.
        return getTypeNames();
    }

    @Override
    public String getDisplay() { 
        // Example: ["Person","Alias"] displays as "Person,Alias" with no spaces; an empty list
        // displays as "Any".
        if(typeNames.isEmpty()) {
            return "Any";
        } else {
            return typeNames.stream().collect(Collectors.joining(","));
        }
    }

    /**
     * Callers get the internal list itself, so changing it alters matching, equals and hashCode.
     */
    public List<String> getTypeNames() {
        return this.typeNames;
    }

    public TransformInputType getInputType() {
        return inputType;
    }

    /**
     * Replaces the contents in place because the list field is final; the given list must be
     * non-null.
     */
    public void setTypeNames(List<String> names) {
        typeNames.clear();
        typeNames.addAll(names);
    }

    /**
     * The property names the input entities are asked for, and whether all or any of them; kept
     * with the transform, not used in matching here.
     */
    public List<String> getPropertyConstraints() {
        return propertyConstraints;
    }

    public void setPropertyConstraints(List<String> propertyConstraints) {
        this.propertyConstraints = propertyConstraints;
    }

    public TransformPropertyInputType getPropertyConstraintsType() {
        return propertyConstraintsType;
    }

    public void setPropertyConstraintsType(TransformPropertyInputType propertyConstraintsType) {
        this.propertyConstraintsType = propertyConstraintsType;
    }
 
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so the property constraint fields affect neither.
        int hash = 5;
        hash = 29 * hash + Objects.hashCode(this.inputType);
        hash = 29 * hash + Objects.hashCode(this.typeNames);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ConditionalInputConstraint other = (ConditionalInputConstraint) obj;
        // Input types are compared with !=, that is by identity.
        if (this.inputType != other.inputType) {
            return false;
        }
        // List equality is order-sensitive, so ["A","B"] and ["B","A"] make unequal constraints.
        return Objects.equals(this.typeNames, other.typeNames);
    }
}
