/*
 * Describes one entity requirement: a type name (null means any type), a minimum and maximum
 * count, and optional property constraints. An entity matches when its type passes
 * isSatisfiedByType (inherited types via the provider, else exact name) and every property
 * constraint accepts it. The isSatisfiedByAny methods count matches until they reach the minimum,
 * with at least 1 required. The getSatisfiedBy methods filter entities one by one with no count
 * rule. The maximum is used only in the display string and in equality.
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

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

/**
 * Class representing the Entity input requirements or outputs of a
 * transform.
 */
public class EntityConstraint implements Constraint {

    private String _typeName;
    /**
     * Zero defaults apply only to the no-argument constructor, which also leaves the type null, so
     * that constraint matches any type.
     */
    private int _minimum = 0;
    private int _maximum = 0;
    private Collection<PropertyConstraint> _properties;

    public EntityConstraint() {
    }

    public EntityConstraint(String typeName) {
        // A type given alone means exactly one entity of that type.
        this(typeName, 1, 1);
    }

    public EntityConstraint(String typeName, int min, int max) {
        this(typeName, min, max, null);
    }

    public EntityConstraint(String typeName, int min, int max, Collection<PropertyConstraint> properties) {
        _typeName = typeName;
        _minimum = min;
        _maximum = max;
        _properties = properties;
    }

    public String getTypeName() {
        return _typeName;
    }

    public void setTypeName(String typeName) {
        _typeName = typeName;
    }

    public int getMinimum() {
        return _minimum;
    }

    public void setMinimum(int minimum) {
        _minimum = minimum;
    }

    public int getMaximum() {
        return _maximum;
    }

    public void setMaximum(int maximum) {
        _maximum = maximum;
    }

    /**
     * Lazily creates an empty list, so this never returns null. Afterwards _properties is
     * non-null, so the ID path fetches full entities even though an empty list accepts everything.
     * equals and hashCode call this too and have the same effect.
     */
    public Collection<PropertyConstraint> getProperties() {
        if (_properties == null) {
            _properties = new LinkedList<PropertyConstraint>();
        }
        return _properties;
    }

    public void setProperties(Collection<PropertyConstraint> properties) {
        _properties = properties;
    }

    @Override
    public boolean isSatisfiedByAny(Iterable<? extends TypedPropertyBag> entities, InheritedTypesProvider typeProvider) {
        int matchCount = 0;
        // A minimum below 1 still needs one match. For example, min 0 gives needMatches 1, and min
        // 3 gives 3.
        int needMatches = (_minimum < 1) ? 1 : _minimum;

        Iterator<? extends TypedPropertyBag> i = entities.iterator();
        // Stops reading once enough matches are found; extra matching entities beyond the maximum
        // are not counted or rejected.
        while (matchCount < needMatches && i.hasNext()) {
            TypedPropertyBag entity = i.next();
            String entityType = entity.getTypeName();
            if (isSatisfiedByType(entityType, typeProvider)
                    && isSatisfiedByProperties(entity)) {
                matchCount++;
            }
        }
        // An empty iterable gives 0 >= 1 and so false.
        return matchCount >= needMatches;
    }

    @Override
    public boolean isSatisfiedByAny(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider) {
        int matchCount = 0;
        int needMatches = (_minimum < 1) ? 1 : _minimum;
        try {
            // As in the other overload, typeProvider must be non-null here, and a null inherited
            // set skips the pre-check.
            Set<String> inherited = typeProvider.getAllInheritedTypes();
            if (inherited == null || this.isSatisfiedByInheritedTypes(inherited)) {
                if (GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)) {
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                    GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                    Iterator<EntityID> i = entities.iterator();
                    while (matchCount < needMatches && i.hasNext()) {
                        EntityID id = i.next();
                        if (isSatisfiedByAny(id, dataReader, typeProvider)) {
                            matchCount++;
                        }
                    }
                }
            }
        } catch (GraphStoreException ex) {
            // Any exception arrives before needMatches is reached, since reaching it ends the
            // loop, so a store failure always yields false.
            Exceptions.printStackTrace(ex);
        }
        return matchCount >= needMatches;
    }

    /**
     * Reads the type first and loads the full entity only when property constraints exist, which
     * avoids an entity read for type-only constraints.
     */
    private boolean isSatisfiedByAny(EntityID entityID, GraphDataStoreReader dataReader, InheritedTypesProvider typeProvider) throws GraphStoreException {
        String type = dataReader.getEntityType(entityID);

        boolean match = false;
        if (isSatisfiedByType(type, typeProvider)) {
            if (_properties == null) {
                match = true;
            } else {
                ElneroEntity entity = dataReader.getEntity(entityID);
                match = isSatisfiedByProperties(entity);
            }
        }
        return match;
    }

    private boolean isSatisfiedByAny(ElneroEntity entity, InheritedTypesProvider typeProvider) throws GraphStoreException {
        String type = entity.getTypeName();

        boolean match = false;
        if (isSatisfiedByType(type, typeProvider)) {
            if (_properties == null) {
                match = true;
            } else {
                match = isSatisfiedByProperties(entity);
            }
        }
        return match;
    }

    @Override
    public Set<EntityID> getSatisfiedBy(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider) {
        Set<EntityID> satisfied = new HashSet<>();
        try {
            if (GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)) {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                for (EntityID id : entities) {
                    if (isSatisfiedByAny(id, dataReader, typeProvider)) {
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
                if (isSatisfiedByAny(entity, typeProvider)) {
                    satisfied.put(id, entity);
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return satisfied;
    }

    /**
     * Example: _typeName "Location" and a provider that lists "Location" among the inherited types
     * of "City" gives true for "City". With no provider, only "Location" itself passes.
     */
    private boolean isSatisfiedByType(String typeName, InheritedTypesProvider typeProvider) {
        if (_typeName == null) {
            return true;
        } else if (typeProvider != null) {
            List<String> all = typeProvider.getAllInheritedTypes(typeName);
            return all.contains(_typeName);
        } else {
            return _typeName.equals(typeName);
        }
    }

    @Override
    public boolean isSatisfiedByInheritedTypes(Collection<String> types) {
        if(_typeName == null) {
            return true;
        } else {
            return types.contains(_typeName);
        }
    }
    
    /**
     * Every constraint must accept the entity, and checking stops at the first refusal; an empty
     * collection accepts all entities.
     */
    private boolean isSatisfiedByProperties(TypedPropertyBag entity) {
        if (_properties == null) {
            return true;
        }

        for (PropertyConstraint c : _properties) {
            boolean satisfied = c.isSatisfiedBy(entity);
            if (!satisfied) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<String> getInputTypeNames() {
        // A constraint with no type gives null here, not an empty list.
        return _typeName == null ? null : java.util.Collections.singletonList(_typeName);
    }

    @Override
    public String getDisplay() {
        StringBuilder buffer = new StringBuilder();
        if (_typeName != null) {
            buffer.append(_typeName);
        }

        // "Any" appears only when there is neither a type nor any property constraint; properties
        // alone produce just the bracketed list.
        if (_typeName == null && (_properties == null || _properties.isEmpty())) {
            buffer.append("Any");
        }

        if (_minimum == _maximum) {
            if (_minimum != 1) {
                buffer.append("(").append(_minimum).append(")");
            }
        } else {
            buffer.append("(").append(_minimum).append(":").append(_maximum).append(")");
        }

        if (_properties != null && !_properties.isEmpty()) {
            buffer.append("[");
            int i = 0;
            for (PropertyConstraint p : _properties) {
                buffer.append(p.getDisplay());
                // The counter puts a space between property displays but not after the last one.
                if (i < _properties.size() - 1) {
                    buffer.append(" ");
                }
                i++;
            }
            buffer.append("]");
        }

        return buffer.toString();

    }

    @Override
    public String toString() {
        return getDisplay();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EntityConstraint other = (EntityConstraint) obj;
        if ((this._typeName == null) ? (other._typeName != null) : !this._typeName.equals(other._typeName)) {
            return false;
        }
        if (this._minimum != other._minimum) {
            return false;
        }
        if (this._maximum != other._maximum) {
            return false;
        }
        // Going through getProperties makes a null collection and an empty one compare equal.
        if (!this.getProperties().equals(other.getProperties())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + (this._typeName != null ? this._typeName.hashCode() : 0);
        hash = 97 * hash + this._minimum;
        hash = 97 * hash + this._maximum;
        hash = 97 * hash + this.getProperties().hashCode();
        return hash;
    }
}
