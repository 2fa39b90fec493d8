package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

/**
 * An input constraint given as a tree of group and string-match constraints, each entity tested on
 * its own.
 */
public class ExecutionInputConstraint implements Constraint {
    private final TransformInputType _inputType;
    private final InputConstraint _inputConstraint;

    public ExecutionInputConstraint(TransformInputType inputType, InputConstraint inputConstraint) {
        _inputType = inputType;
        _inputConstraint = inputConstraint;
    }

    public TransformInputType getInputType() {
        return _inputType;
    }

    public InputConstraint getInputConstraint() {
        return _inputConstraint;
    }

    @Override
    public boolean isSatisfiedByAny(Iterable<? extends TypedPropertyBag> entities, InheritedTypesProvider typeProvider) {
        for (TypedPropertyBag entity : entities) {
            if (_inputConstraint.isSatisfiedBy(entity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSatisfiedByAny(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider) {
        // Builds the full matching set; there is no early exit at the first match.
        return !getSatisfiedBy(graphID, entities, typeProvider).isEmpty();
    }

    @Override
    public Set<EntityID> getSatisfiedBy(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider) {
        Set<EntityID> satisfied = new HashSet<>();
        try {
            // A graph that is missing or not open gives an empty set rather than an error.
            if (GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)) {
                GraphDataStoreReader reader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphDataStore().getDataStoreReader();
                for (EntityID id : entities) {
                    if (_inputConstraint.isSatisfiedBy(reader.getEntity(id))) {
                        satisfied.add(id);
                    }
                }
            }
        } catch (GraphStoreException ex) {
            // A store error is printed, and the ids matched up to that point are still returned.
            Exceptions.printStackTrace(ex);
        }
        return satisfied;
    }

    @Override
    public Map<EntityID, ElneroEntity> getSatisfiedBy(GraphID graphID, Map<EntityID, ElneroEntity> entities, InheritedTypesProvider typeProvider) {
        // The result is a HashMap, so the input order is not kept.
        Map<EntityID, ElneroEntity> satisfied = new HashMap<>();
        for (Map.Entry<EntityID, ElneroEntity> e : entities.entrySet()) {
            if (_inputConstraint.isSatisfiedBy(e.getValue())) {
                satisfied.put(e.getKey(), e.getValue());
            }
        }
        return satisfied;
    }

    @Override
    public boolean isSatisfiedByInheritedTypes(Collection<String> types) {
        // Always true, so types never reject an input; only the constraint tree decides.
        return true;
    }

    @Override
    public String getDisplay() {
        // The text is fixed and does not describe the constraint tree.
        return "Any";
    }
}
